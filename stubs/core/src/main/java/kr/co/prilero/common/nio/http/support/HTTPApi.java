// Stand-in for the framework's HTTPApi: the host's HTTP entry servlet for /api/*; it handles a
// request as HTTPListener does.
package kr.co.prilero.common.nio.http.support;

public class HTTPApi extends HTTPListener
{
	private static final long serialVersionUID = 1L;
}
