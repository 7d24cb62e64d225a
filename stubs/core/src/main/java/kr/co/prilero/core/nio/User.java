// Stand-in for the framework's User: the user of a session.
package kr.co.prilero.core.nio;

import java.io.Serializable;

public class User implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String _id;

	public void setId(String id)
	{
		_id = id;
	}
}
