/*
 * Checks that CallbackFlowAdapter passes a flow's values to a consumer on the given executor and
 * stops after disconnect.
 */
package flowadapter;

import static org.junit.Assert.assertEquals;

import androidx.core.util.Consumer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import kotlinx.coroutines.flow.FlowKt;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import org.junit.Test;

public class CallbackFlowAdapterTest {
  @Test
  public void connectFeedsConsumerUntilDisconnect() {
    Executor direct = Runnable::run;
    CallbackFlowAdapter adapter = new CallbackFlowAdapter();
    List<Integer> values = new ArrayList<>();
    Consumer<Integer> consumer = values::add;
    MutableStateFlow<Integer> flow = StateFlowKt.MutableStateFlow(1);

    adapter.connect(direct, consumer, flow);
    // A second connect for the same consumer is expected to change nothing, since 99 is absent
    // from the result.
    adapter.connect(direct, consumer, FlowKt.flowOf(99));
    flow.setValue(2);
    adapter.disconnect(consumer);
    flow.setValue(3);

    // 1 is the state flow's value at connect, 2 comes from setValue, and 3 is set after
    // disconnect.
    assertEquals(Arrays.asList(1, 2), values);
  }
}
