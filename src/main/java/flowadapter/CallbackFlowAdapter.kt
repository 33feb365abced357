/*
 * Bridges Flows to per-consumer callbacks. connect starts a coroutine on the given executor that
 * collects the flow and passes each value to the consumer, then stores the Job under that
 * consumer. disconnect cancels that Job and forgets it. One lock guards the map, so connect and
 * disconnect may be called from different threads.
 */
package flowadapter

import androidx.core.util.Consumer
import java.util.LinkedHashMap
import java.util.concurrent.Executor
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.Flow

class CallbackFlowAdapter {
    private val lock = ReentrantLock()
    private val consumerJobs = LinkedHashMap<Consumer<Any>, Job>()

    fun <T> connect(executor: Executor, consumer: Consumer<T>, flow: Flow<T>) {
        lock.withLock {
            @Suppress("UNCHECKED_CAST")
            val key = consumer as Consumer<Any>
            // A second connect for a consumer that is already registered is ignored, and the first
            // flow keeps feeding it.
            if (consumerJobs.containsKey(key)) return

            // Each consumer gets its own scope, so cancelling one Job leaves the other collections
            // running.
            val scope = CoroutineScope(executor.asCoroutineDispatcher())
            val job = scope.launch {
                flow.collect { value -> consumer.accept(value) }
            }
            consumerJobs[key] = job
        }
    }

    fun disconnect(consumer: Consumer<*>) {
        lock.withLock {
            @Suppress("UNCHECKED_CAST")
            val key = consumer as Consumer<Any>
            // Cancelling stops the collection. For a consumer that was never connected, both calls
            // do nothing.
            consumerJobs[key]?.cancel()
            consumerJobs.remove(key)
        }
    }
}
