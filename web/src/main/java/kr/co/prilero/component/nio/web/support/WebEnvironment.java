/*
 * Holds process-wide web server settings in static fields. A static initializer reads them once
 * from the NIO property settings and normalizes the paths. It then publishes each value as a WEB.*
 * placeholder through FrameEnvironment so that other configuration text can refer to them. Path
 * getters combine fields at call time, so the home and temporary paths are resolved through
 * placeholders and the secure sub-path on every read. When no settings are available, the defaults
 * declared on the fields stay in effect and no placeholders are registered.
 */
package kr.co.prilero.component.nio.web.support;

import kr.co.prilero.core.FrameEnvironment;
import kr.co.prilero.core.config.ISettings;
import kr.co.prilero.core.nio.support.NIOProperty;
import kr.co.prilero.core.util.StringUtils;

public class WebEnvironment {
	private static String _root = null;
	private static String _workspace = null;
	
	private static String _home = null;
	private static String _home_temporary = null;
	private static String _xml_conf_path = null;
	private static String _xml_app_conf_path = null;
	/**
	 * Empty by default, so the home and root paths are unchanged when no secure sub-path is
	 * configured.
	 */
	private static String _securePath = "";
	
	private static int _requestLogRetainDays = 90;
	private static boolean _requestLogEnable = false;
	
	private static boolean _deployExtractWars = true;
	
	/**
	 * The listening port has no setter in this class, so it stays 10903; the SSL port defaults to
	 * 10904 but can be replaced through setSslPort.
	 */
	private static int _port			= 10903;
	private static int _sslPort			= 10904;
	private static int _deployInterval	= 10;
	
	private static final String WEB_HOMEPATH	            = "WEB.HOME.PATH";
	private static final String WEB_TEMPPATH	            = "WEB.TEMP.PATH";
	private static final String WEB_WORKSPACEPATH	        = "WEB.WORKSPACE.PATH";
	private static final String WEB_SECUREPATH              = "WEB.SECURE.PATH";
	private static final String WEB_DEPLOYINTERVAL          = "WEB.DEPLOY.INTERVAL";
	private static final String WEB_DEPLOYEXTRACTWARS       = "WEB.DEPLOY.EXTRACT.WARS";
	private static final String WEB_REQUESTLOGRETIAINDAYS   = "WEB.REQUEST.LOG.RETIAINDAYS";
	private static final String WEB_REQUESTLOGENABLE		= "WEB.REQUEST.LOG.ENABLE";
 	
	static {
		ISettings ini = NIOProperty.get();
		
		if (ini != null) {
			// Workspace and home pass through formatPlaceholder before being stored and again in
			// their getters, so placeholders present at read time are expanded as well.
			setWorkspacePath(FrameEnvironment.formatPlaceholder(ini.getString("jetty.server.path.workspace")));
			setHomePath(FrameEnvironment.formatPlaceholder(ini.getString("jetty.server.path.home")));
			
			// The temporary value is kept relative: getTemporaryPath later prefixes it with the
			// home path by plain concatenation, so it should start with a slash.
			setTemporaryPath(ini.getString("jetty.server.path.temporary"));
			setSecurePath(ini.getString("jetty.server.path.secure"));
			
			setDeployInterval(ini.getInteger("jetty.server.deploy.interval"));
			setDeployExtractWars(ini.getBoolean("jetty.server.deploy.extract.wars"));
			
			setRequestLogRetainDays(ini.getInteger("jetty.server.log.retainDays"));
			setRequestLogEnable(ini.getBoolean("jetty.server.log.enable"));
			
			// Placeholders are registered only after every setter has run, because several getters
			// derive their results from other fields; WEB.TEMP.PATH in particular needs the home
			// path already set.
			FrameEnvironment.setPlaceholder(WEB_WORKSPACEPATH, getWorkspacePath());
		
			// WEB.HOME.PATH receives the home path with the secure sub-path appended, not the bare
			// home.
			FrameEnvironment.setPlaceholder(WEB_HOMEPATH, getHomePath());
			FrameEnvironment.setPlaceholder(WEB_TEMPPATH, getTemporaryPath());
			FrameEnvironment.setPlaceholder(WEB_SECUREPATH, getSecurePath());
			
			FrameEnvironment.setPlaceholder(WEB_DEPLOYINTERVAL, getDeployInterval());
			FrameEnvironment.setPlaceholder(WEB_DEPLOYEXTRACTWARS, getDeployExtractWars());
			
			FrameEnvironment.setPlaceholder(WEB_REQUESTLOGRETIAINDAYS, getRequestLogRetainDays());
			FrameEnvironment.setPlaceholder(WEB_REQUESTLOGENABLE, getRequestLogEnable());
		}
	}
	
	public static boolean getDeployExtractWars() {
		return _deployExtractWars;
	}
	
	public static void setDeployExtractWars(boolean val) {
		_deployExtractWars = val;
	}

	public static int getDeployInterval() {
		return _deployInterval;
	}

	public static void setDeployInterval(int val) {
		_deployInterval = val;
	}

	/**
	 * The XML configuration paths are not filled by the static initializer; they stay null until
	 * their setters are called.
	 */
	public static String getConfigurationPath() {
		return _xml_conf_path;
	}

	public static void setConfigurationPath(String value) {
		WebEnvironment._xml_conf_path = value;
	}

	public static String getAppConfigurationPath() {
		return _xml_app_conf_path;
	}

	public static void setAppConfigurationPath(String value) {
		WebEnvironment._xml_app_conf_path = value;
	}

	public static String getTemporaryPath() {
		// An unset or empty temporary path falls back to /tmp, and that default is stored back.
		// Example: home /opt/web with no temporary setting gives /opt/web/tmp, and the secure
		// sub-path is not included.
		if(StringUtils.isNullOrEmpty(_home_temporary)) {
			_home_temporary = "/tmp";
		}
		
		return getOriginalHomePath() + _home_temporary;
	}

	public static void setTemporaryPath(String value) {
		// Backslashes become forward slashes, so C:\web\tmp is stored as C:/web/tmp; every path
		// setter applies the same normalization, and a null value throws NullPointerException from
		// replace.
		WebEnvironment._home_temporary = value.replace("\\", "/");
	}

	public static String getRootPath() {
		// The root is set only through setRootPath, which the static initializer does not call, so
		// callers must set it before reading.
		return _root + getSecurePath();
	}

	public static void setRootPath(String value) {
		WebEnvironment._root = value.replace("\\", "/");
	}
	
	public static String getWorkspacePath() {
		return FrameEnvironment.formatPlaceholder(_workspace);
	}

	public static void setWorkspacePath(String value) {
		WebEnvironment._workspace = value.replace("\\", "/");
	}
	
	public static String getOriginalHomePath() {
		// Home path without the secure sub-path, used as the base for the temporary directory.
		return FrameEnvironment.formatPlaceholder(_home);
	}
	
	public static String getHomePath() {
		// Plain concatenation: home /opt/web with secure /secure gives /opt/web/secure, while the
		// default empty secure path returns the home unchanged.
		return FrameEnvironment.formatPlaceholder(_home) + getSecurePath();
	}

	public static void setHomePath(String value) {
		WebEnvironment._home = value.replace("\\", "/");
	}

	public static String getSecurePath() {
		return _securePath;
	}

	public static void setSecurePath(String value) {
		WebEnvironment._securePath = value.replace("\\", "/");
	}

	public static int getPort() {
		return _port;
	}

	public static void setSslPort(int value) {
		_sslPort = value;
	}
	
	public static int getSslPort() {
		return _sslPort;
	}

	public static int getRequestLogRetainDays() {
		return _requestLogRetainDays;
	}

	public static void setRequestLogRetainDays(int value) {
		_requestLogRetainDays = value;
	}

	public static boolean getRequestLogEnable() {
		return _requestLogEnable;
	}

	public static void setRequestLogEnable(boolean value) {
		WebEnvironment._requestLogEnable = value;
	}
}
