// Stand-in for the framework's ThreadPoolType.
package kr.co.prilero.core.task;

public enum ThreadPoolType
{
	ThreadPoolExecutor
}
