/*
 * A timer task that asks the owning canvas to repaint on every run.
 */
import java.util.TimerTask;

final class RepaintTask extends TimerTask
{
 private final NavigationCanvas owner;

 RepaintTask(NavigationCanvas owner)
 {
  this.owner = owner;
 }

 public final void run()
 {
  this.owner.repaint();
 }
}
