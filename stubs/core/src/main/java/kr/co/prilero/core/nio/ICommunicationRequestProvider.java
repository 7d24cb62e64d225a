// Stand-in for the framework's ICommunicationRequestProvider: marker of a client that sends requests.
package kr.co.prilero.core.nio;

public interface ICommunicationRequestProvider
{
}
