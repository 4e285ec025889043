/*
 * Captures the arguments of one use-case run so that the runner's executeUseCase can be called
 * later, on whichever thread or executor runs this object.
 */
package app.session;

import app.transport.RequestSender;
import app.usecase.UseCase;

class DeferredInvocation implements Runnable {

    /**
     * The runner whose executeUseCase does the work; this class only delays the call.
     */
    final UseCaseRunner owner;
    final Object argument;
    final ServiceRegistry registry;
    final RequestSender.ResponseHandler callback;
    final UseCase request;

    DeferredInvocation(UseCaseRunner owner, Object argument, ServiceRegistry registry, RequestSender.ResponseHandler callback, UseCase request) {
        this.owner = owner;
        this.argument = argument;
        this.registry = registry;
        this.callback = callback;
        this.request = request;
    }

    @Override
    public void run() {

        owner.executeUseCase(this.argument, this.registry, this.callback, this.request);

    }

}
