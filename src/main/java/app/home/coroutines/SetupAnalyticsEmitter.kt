/*
 * Emits random integers from 0 to 23 endlessly; the loop stops only if emit throws, such as on
 * cancellation.
 */
package app.home.coroutines

import kotlinx.coroutines.flow.FlowCollector
import java.util.Random

class SetupAnalyticsEmitter {
    suspend operator fun invoke(emitter: FlowCollector<Int>) {
        val random = Random()
        while (true) {
            emitter.emit(random.nextInt(24))
        }
    }
}
