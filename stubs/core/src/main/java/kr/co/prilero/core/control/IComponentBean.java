// Stand-in for the framework's IComponentBean: a component with one unit of work.
package kr.co.prilero.core.control;

public interface IComponentBean<T>
{
	Object doWork(T value) throws Throwable;
}
