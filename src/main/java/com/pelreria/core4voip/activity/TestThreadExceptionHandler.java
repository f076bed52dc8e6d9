/*
 * Uncaught-exception handler tied to a MainActivity. It only prints the stack trace, and the
 * thread still ends.
 */
package com.pelreria.core4voip.activity;

final class TestThreadExceptionHandler
  implements Thread.UncaughtExceptionHandler
{
  final MainActivity activity;

  TestThreadExceptionHandler(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void uncaughtException(Thread thread, Throwable ex)
  {
    ex.printStackTrace();
  }
}
