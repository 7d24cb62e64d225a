// Stand-in for the framework's IConstant: marker of constants that name a component.
package kr.co.prilero.core;

public interface IConstant
{
}
