/*
 * The coroutine dispatcher of the compose rule (TestSupport's mainActivityRule). The rule's default,
 * an unconfined test dispatcher, goes on with a coroutine in whatever thread resumes it: the app's
 * code after a withContext(Dispatchers.IO) then ran in the IO thread and recomposed and measured
 * there while the main thread did too. This one runs a coroutine at once on the main thread, as the
 * default does (and asks it for the rest), and posts one that is resumed on another thread to the
 * main looper, as a phone's main dispatcher does; delays follow the test clock. Java, because
 * TestDispatcher's constructor is internal to Kotlin; abstract, because javac does not see the
 * Kotlin-mangled method that TestDispatcher implements, so mainActivityRule makes the instance.
 */
package com.torvarel.app;

import android.os.Handler;
import android.os.Looper;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.test.TestCoroutineDispatchersKt;
import kotlinx.coroutines.test.TestCoroutineScheduler;
import kotlinx.coroutines.test.TestDispatcher;

abstract class MainThreadTestDispatcher extends TestDispatcher {
    private final TestDispatcher unconfined = TestCoroutineDispatchersKt.UnconfinedTestDispatcher(null, null);

    @Override
    public TestCoroutineScheduler getScheduler() {
        return unconfined.getScheduler();
    }

    @Override
    public boolean isDispatchNeeded(CoroutineContext context) {
        return Looper.myLooper() != Looper.getMainLooper();
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable block) {
        if (Looper.myLooper() == Looper.getMainLooper()) unconfined.dispatch(context, block); // yield()
        else new Handler(Looper.getMainLooper()).post(block);
    }
}
