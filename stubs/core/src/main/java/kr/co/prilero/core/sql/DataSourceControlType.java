// Stand-in for the framework's DataSourceControlType: names the JDBC component.
package kr.co.prilero.core.sql;

import kr.co.prilero.core.IConstant;

public enum DataSourceControlType implements IConstant
{
	JDBC
}
