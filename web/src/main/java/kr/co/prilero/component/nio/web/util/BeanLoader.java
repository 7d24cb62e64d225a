/*
 * Finds the .xml files in the "xml" folder under the "was" temp path, joins them into one
 * configuration string, and starts the Service with it; unLoad stops that same Service.
 */
package kr.co.prilero.component.nio.web.util;

import java.io.File;

import kr.co.prilero.component.nio.web.context.Service;
import kr.co.prilero.component.nio.web.support.WebEnvironment;
import kr.co.prilero.core.FrameEnvironment;

public class BeanLoader {

	private Service _svc = new Service();
	
	public void load() throws Exception {
		
		WebEnvironment.setRootPath(FrameEnvironment.getHomePath());
		String xmlPath = FrameEnvironment.getTempPath("was");
		
		File fileDir = new File(xmlPath + "/xml");
		// A missing folder leaves the Service unstarted.
		if (!fileDir.isDirectory()) return;
		
		int extIndex = 0;
		String fileName = null;
		// configuration entries as NAME::path, joined by "&"
		StringBuilder sb = new StringBuilder();

		for (File file : fileDir.listFiles()) {
			
			fileName = file.getName();
			if (fileName.endsWith("_")) continue;
			
			extIndex = fileName.lastIndexOf(".xml");
			// "web.xml" becomes "WEB::<xmlPath>/xml/web.xml"; a name that starts with ".xml" gives
			// index 0 and is skipped.
			if (extIndex > 0) {
				if (sb.length() > 0) sb.append("&");
				sb.append(fileName.substring(0, extIndex).toUpperCase());
				sb.append("::");
				sb.append(xmlPath + "/xml/" + fileName);
			}
			
		}
		
		// With no matching files, the configuration path is left unset and the Service is not
		// started.
		if (sb.length() == 0) return;
		
		WebEnvironment.setConfigurationPath(sb.toString());
		_svc.start();
		
	}
	
	public void unLoad() throws Exception {
		_svc.stop();
	}
}
