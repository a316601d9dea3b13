// Stand-in for TDLib's Java API (org.drinkless.tdlib.Client) talking to an in-memory stand-in of the
// Telegram messaging service (see StandIn / Server). This is NOT the real TDLib library.
package org.drinkless.tdlib;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Main class for interaction with the (stand-in) TDLib. Every client of the process talks to the one
 * in-memory service. Answers and updates arrive on the client's own background thread, in order, as
 * fresh copies; a null result handler means "no callback"; a Throwable thrown by a handler goes to the
 * given exception handler, else to the default exception handler, else it is dropped.
 */
public final class Client {
    /** Interface for handler for results of queries to TDLib and incoming updates from TDLib. */
    public interface ResultHandler {
        void onResult(TdApi.Object object);
    }

    /** Interface for handler of exceptions thrown while invoking ResultHandler. */
    public interface ExceptionHandler {
        void onException(Throwable e);
    }

    final ResultHandler updateHandler;
    private final ExceptionHandler updateExceptionHandler;
    private final ExceptionHandler defaultExceptionHandler;
    private final ThreadPoolExecutor thread;

    private Client(ResultHandler updateHandler, ExceptionHandler updateExceptionHandler, ExceptionHandler defaultExceptionHandler) {
        this.updateHandler = updateHandler;
        this.updateExceptionHandler = updateExceptionHandler;
        this.defaultExceptionHandler = defaultExceptionHandler;
        this.thread = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), r -> {
            Thread t = new Thread(r, "TDLib stand-in thread");
            t.setDaemon(true);
            return t;
        });
        this.thread.allowCoreThreadTimeOut(true);
    }

    /**
     * Creates a new client. The first update, UpdateAuthorizationState(AuthorizationStateWaitTdlibParameters),
     * is sent to updateHandler right away.
     */
    public static Client create(ResultHandler updateHandler, ExceptionHandler updateExceptionHandler, ExceptionHandler defaultExceptionHandler) {
        Client client = new Client(updateHandler, updateExceptionHandler, defaultExceptionHandler);
        Server.get().register(client);
        return client;
    }

    /** Sends a request; the answer goes to resultHandler (may be null) on the client's thread. */
    public void send(TdApi.Function query, ResultHandler resultHandler, ExceptionHandler exceptionHandler) {
        thread.execute(() -> Server.get().handle(this, query, resultHandler, exceptionHandler));
    }

    /** Sends a request; exceptions thrown by resultHandler go to the default exception handler. */
    public void send(TdApi.Function query, ResultHandler resultHandler) {
        send(query, resultHandler, null);
    }

    /** Queues an answer for resultHandler (a copy of object is passed). */
    void deliverResult(TdApi.Object object, ResultHandler handler, ExceptionHandler exceptionHandler) {
        if (handler != null) {
            TdApi.Object copy = TdUtil.copy(object);
            thread.execute(() -> call(handler, copy, exceptionHandler));
        }
    }

    /** Queues an update for the update handler (a copy of update is passed). */
    void deliverUpdate(TdApi.Update update) {
        if (updateHandler != null) {
            TdApi.Object copy = TdUtil.copy(update);
            thread.execute(() -> call(updateHandler, copy, updateExceptionHandler));
        }
    }

    private void call(ResultHandler handler, TdApi.Object object, ExceptionHandler exceptionHandler) {
        try {
            handler.onResult(object);
        } catch (Throwable t) {
            ExceptionHandler h = exceptionHandler != null ? exceptionHandler : defaultExceptionHandler;
            if (h != null) {
                try {
                    h.onException(t);
                } catch (Throwable ignored) {
                    // like TDLib: exceptions of exception handlers are dropped
                }
            }
        }
    }
}
