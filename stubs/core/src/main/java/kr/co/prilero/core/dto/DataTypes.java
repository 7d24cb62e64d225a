// Stand-in for the framework's DataTypes: the kinds of message data.
package kr.co.prilero.core.dto;

public enum DataTypes
{
	JSON
}
