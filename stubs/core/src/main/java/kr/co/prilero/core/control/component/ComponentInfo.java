// Stand-in for the framework's ComponentInfo component: names the registered components.
package kr.co.prilero.core.control.component;

import kr.co.prilero.core.control.ComponentRegister;

public class ComponentInfo
{
	public String info()
	{
		return String.join("\n", ComponentRegister.getInstance().names());
	}
}
