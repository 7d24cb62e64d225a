// Stand-in for the framework's ICommunicationContext: marker of a communication context.
package kr.co.prilero.core.nio;

public interface ICommunicationContext
{
}
