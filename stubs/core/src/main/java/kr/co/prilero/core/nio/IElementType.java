// Stand-in for the framework's IElementType: marker of the kinds of object a session holds.
package kr.co.prilero.core.nio;

public interface IElementType
{
}
