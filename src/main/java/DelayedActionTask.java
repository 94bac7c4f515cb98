import java.util.TimerTask;

/**
 * Timer callback that passes its stored key code to the owner's handleKey.
 */
final class DelayedActionTask extends TimerTask
{
 private final NavigationCanvas owner;
 private int keyCode;

 DelayedActionTask(NavigationCanvas owner, int keyCode)
 {
  this.owner = owner;
  this.keyCode = keyCode;
 }

 public final void run()
 {
  this.owner.handleKey(this.keyCode);
 }
}
