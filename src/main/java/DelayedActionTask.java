import java.util.TimerTask;

/**
 * Timer callback that passes its stored value to the owner's handleKey.
 */
final class DelayedActionTask extends TimerTask
{
 private final NavigationCanvas owner;
 private int delay;

 DelayedActionTask(NavigationCanvas owner, int delay)
 {
  this.owner = owner;
  this.delay = delay;
 }

 public final void run()
 {
  this.owner.handleKey(this.delay);
 }
}
