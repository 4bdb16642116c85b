package com.lorrodex.teritorio.data.api;

import io.reactivex.Scheduler;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * A custom call adapter for the retrofit {@link Retrofit} that uses a single scheduler
 * for all rx calls to network (or any IO related tasks) and a single scheduler for handling result
 * or failure of the call.
 *
 * <p>
 * Use this factory in the following way:
 * <pre>
 *     RxCallAdapterFactory adapterFactory = new RxCallAdapterFactory(callScheduler,
 *                                                                    observerScheduler);
 * </pre>
 *
 * Where <code>callScheduler</code> is the Scheduler used for calling the network service and
 * <code>observerScheduler</code> is used for handling the callbacks and results.
 *
 * e.g.:
 * <pre>
 *     RxCallAdapterFactory adapterFactory = new RxCallAdapterFactory(Schedulers.io(),
 *                                                                    AndroidSchedulers.mainThread());
 * </pre>
 */
public class RxCallAdapterFactory extends CallAdapter.Factory {

    private RxJava2CallAdapterFactory rxFactory;
    private Scheduler scheduler;


    /**
     * @param ioScheduler the scheduler used for calling the network service
     * @param scheduler the scheduler used for handling network service call callbacks and results
     */
    public RxCallAdapterFactory(Scheduler ioScheduler, Scheduler scheduler) {
        // The delegate adapters subscribe the call on ioScheduler. The result scheduler is applied
        // separately in the wrappers below.
        rxFactory = RxJava2CallAdapterFactory.createWithScheduler(ioScheduler);
        this.scheduler = scheduler;
    }


    /**
     * Only the two raw types checked below are wrapped with the result scheduler. All other return
     * types get the delegate's adapter unchanged, without that scheduler.
     */
    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations,
                                                     Retrofit retrofit) {
        //use the RxJava2CallAdapterFactory to create adapters for us so that we can easily
        //support various rx return types
        CallAdapter adapter = rxFactory.get(returnType, annotations, retrofit);

        //if the adapter cannot be created, just return null so that retrofit checks other
        //factories for adapters
        if (adapter == null) {
            return null;
        }

        // getRawType strips generic parameters, so a parameterised return type compares as its
        // bare class.
        Class<?> clazz = getRawType(returnType);

        //wrap the created adapters with our adapters which give access to a scheduler
        if (clazz == Single.class) {
            return new SingleCallAdapter<>(adapter);
        } else if (clazz == Observable.class) {
            return new FlowableCallAdapter<>(adapter);
        }

        return adapter;
    }


    /**
     * Adapter for the Single return type
     * @param <T> type returned
     */
    private final class SingleCallAdapter<T> implements CallAdapter {

        private CallAdapter<T, Single> delegate;

        SingleCallAdapter(CallAdapter<T, Single> delegate){
            this.delegate = delegate;
        }

        @Override
        public Object adapt(Call call) {
            return toSingle(call);
        }

        @Override
        public Type responseType() {
            return delegate.responseType();
        }

        public Single toSingle(Call<T> call){
            // The delegate has already set the call scheduler. The factory's result scheduler is
            // applied to what it returns.
            Single single = delegate.adapt(call);

            return single.observeOn(scheduler);
        }
    }


    /**
     * Adapter for the Flowable return type
     *
     * @param <T> type returned
     */
    private final class FlowableCallAdapter<T> implements CallAdapter {

        private CallAdapter<T, Observable> delegate;

        FlowableCallAdapter(CallAdapter<T, Observable> delegate){
            this.delegate = delegate;
        }

        @Override
        public Object adapt(Call call) {
            return toFlowable(call);
        }

        @Override
        public Type responseType() {
            return delegate.responseType();
        }

        public Observable toFlowable(Call<T> call){
            // Same as toSingle: the delegate sets the call scheduler, and the result scheduler is
            // applied here.
            Observable flowable = delegate.adapt(call);

            return flowable.observeOn(scheduler);
        }
    }
}
