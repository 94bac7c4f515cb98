/*
 * Shows the points of one stored category, picked by index into AppState.instance.locations, as a
 * selectable list, and runs the commands for that list. The constructor calls populate, which can
 * filter a copy of the points by label, sorts them by label for indexes below 29, and appends one
 * row per point. commandAction then either builds a read-only summary in the same list (remaining
 * legs of the route ahead of the trail, or a leg-by-leg transitions report), edits the stored
 * points and opens a fresh screen, or switches the label filter. The route field always holds the
 * points behind the current rows, so a row's index is an index into route.points. After a summary
 * view, routeMode keeps a selection from opening a waypoint.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import app.text.FixedPoint;

public final class RouteListScreen extends List implements CommandListener {

    /**
     * Points behind the rows now shown: the stored Category itself when unfiltered, or a filtered
     * copy that shares the same point objects.
     */
    private Category route;
    private GeoNavigator navigator;
    /**
     * Scratch slot used only while swapWaypoints exchanges two stored points.
     */
    private GeoUtil tempWaypoint;

    /**
     * Index of the shown category in AppState.instance.locations; 29, 30 and 31 select the extra
     * commands and behaviours below.
     */
    private int routeIndex;
    /**
     * 0 while rows are points; set to 1 once a summary view replaces them, since those rows no
     * longer line up with route.points.
     */
    private int routeMode = 0;

    /**
     * Shared by every instance and loaded once; it is used as the image of every non-point row.
     */
    private static Image icon;

    static {
        // If the image can't be read, icon stays null and those rows are appended without an
        // image.
        try {
            icon = Image.createImage("/FE.png");
        } catch (IOException e) {
        }
    }

    public RouteListScreen(int routeIndex) {
        // The category name becomes the list title, so routeIndex must already be a valid index
        // into locations.
        super(((AppState.instance.locations[routeIndex]).name), List.IMPLICIT);

        navigator = GeoNavigator.getInstance();
        this.routeIndex = routeIndex;

        populate();
        
        setCommandListener(this);

        addCommand(GeoNavigator.backCommand);

        addCommand(GeoNavigator.searchCommand);

        addCommand(GeoNavigator.selectCommand);
        addCommand(GeoNavigator.orientCommand);

        // Command sets by index: 29 gets transitions and reorder, 30 gets transitions but no
        // reorder, 31 gets reorder but no transitions, and all three get delete.
        if (routeIndex > 28) {
            if (routeIndex != 31) {
                addCommand(GeoNavigator.transitionsCommand);
            }

            if (routeIndex != 30) {
                addCommand(GeoNavigator.objectUpCommand);
                addCommand(GeoNavigator.objectDownCommand);
                addCommand(GeoNavigator.reverseCommand);
            }

            // Navigation reads both the newest trail point and the route points, so it is offered
            // only when both have at least one used index.
            if (AppState.trailIndex >= 0 && AppState.routeIndex >= 0 && routeIndex > 28) {
                addCommand(GeoNavigator.navigationCommand);
            }

            addCommand(GeoNavigator.deleteCommand);
        }

        // Only the toggle that changes the current state is shown; namesOnly lives on AppState, so
        // the choice carries over to every new screen.
        if (! AppState.namesOnly) {
            addCommand(GeoNavigator.objectsByNameCommand);
        }
        else {
            addCommand(GeoNavigator.allObjectsCommand);
        }

        Display.getDisplay(GeoNavigator.getInstance()).setCurrent(this);
    }

    private void populate() {
        // Clearing first lets populate be called again after a toggle without duplicating rows.
        clearItems();

        int i = 0;
        // Unfiltered, route is the stored Category, so the sort below reorders the stored array in
        // place.
        route = AppState.instance.locations[this.routeIndex];

        // Keeps points whose label has no ": " after its first character and packs them forward,
        // up to the first empty slot, into a list of this screen's own. The stored points stay
        // as they are, so the unfiltered view still has them all.
        if (AppState.namesOnly) {
            // j is the next free slot in the copy; the copy keeps the full array length, so slots
            // after the kept points stay null.
            int j = 0;
            route = new Category();
            route.icon = AppState.instance.locations[this.routeIndex].icon;
            route.points = new GeoUtil[AppState.instance.locations[this.routeIndex].points.length];
            for (i = 0; i < route.points.length && AppState.instance.locations[this.routeIndex].points[i] != null; i++) {
                if ((AppState.instance.locations[this.routeIndex].points[i].label.indexOf(": ") <= 0)) {
                    route.points[j++] = AppState.instance.locations[this.routeIndex].points[i];
                }
            }
        }

        i = this.routeIndex;
        // Indexes 29 and above keep their stored order, which the up, down and reverse commands
        // edit; sorting needs at least two points.
        if ((i < 29) && (route.points.length > 1) && (route.points[1] != null)) {

            // min is searched only among slots 1..end; end becomes the last used slot.
            int min = 1,
                j = 1,
                end = route.points.length-1;
            GeoUtil w;
            
            // The list ends at the first empty slot
            for (int n = 0; n <= end; n++) {
                if (route.points[n] == null) {
                    end = n-1;
                    break;
                }
            }

            // Move the smallest label to slot 0 as a sentinel
            while (j != end) {
                j++;
                if (route.points[min].label.compareTo(route.points[j].label) > 0) {
                    min = j;
                }
            }

            // Slot 0 was left out of the search, so it is compared on its own; after the swap slot
            // 0 holds the smallest label.
            if (route.points[0].label.compareTo(route.points[min].label) > 0) {
                w = route.points[0];
                route.points[0] = route.points[min];
                route.points[min] = w;
            }

            // Insertion sort of the remaining waypoints by label
            int next = 1;
            // Example with labels C, D, A, B: the sentinel swap gives A, D, C, B; C moves before D
            // giving A, C, D, B; then B shifts past D and C giving A, B, C, D.
            while (next != end) {
                int prev = next++;

                if (route.points[prev].label.compareTo(route.points[next].label) > 0) {
                    int slot = next;
                    w = route.points[slot];

                    // The shift needs no lower bound check, since slot 0 holds the smallest label
                    // and stops the loop at prev 0; labels equal to w also stop it, so equal
                    // labels keep their order.
                    do {
                        route.points[slot] = route.points[prev];
                        slot--;
                        prev--;
                    } while (route.points[prev].label.compareTo(w.label) > 0);

                    route.points[slot] = w;
                }
            }
        }

        for (i = 0; (i < route.points.length) && (route.points[i] != null); i++) {
            // Row i shows route.points[i], the match the edit and select commands depend on.
            int imageIndex = GeoUtil.iconIndex(route.points[i].label, routeIndex);

            append(route.points[i].label, AppState.images[imageIndex]);
        }
    }

    private void removeActionCommands() {
        // Back, search and navigation stay, so a summary view can still go back or run navigation
        // again.
        removeCommand(GeoNavigator.selectCommand);
        removeCommand(GeoNavigator.orientCommand);
        removeCommand(GeoNavigator.deleteCommand);
        removeCommand(GeoNavigator.distancesCommand);
        removeCommand(GeoNavigator.objectUpCommand);
        removeCommand(GeoNavigator.objectDownCommand);
        removeCommand(GeoNavigator.reverseCommand);
        removeCommand(GeoNavigator.transitionsCommand);
        removeCommand(GeoNavigator.objectsByNameCommand);
        removeCommand(GeoNavigator.allObjectsCommand);

    }

    private void clearItems() {
        int i = size();

        // Deleting from the last index down keeps each index valid as the list shrinks.
        while (i-- > 0) {
            delete(i);
        }
    }

    public final void commandAction(Command c, Displayable d) {
        int i, j, k, m;

        // Last used index of the route (29), of the trail (30) or of my points (any other index).
        // It serves as the final point in the transitions summary and the reversal.
        int routePoints = ((routeIndex == 29) ? AppState.routeIndex
                : (routeIndex == 30) ? AppState.trailIndex : AppState.waypointIndex);
        StringBuffer sb;
        String s;

        // Accumulators for the summaries; speed stays 0 when no moving step is found.
        long distance = 0, speed = 0, prevDistance = 0, timeIncrement = 0,
                stopTime = 0, drivingTime = 0, totalTime = 0;

        int x  = 0, y = 0;
        int prevX = 0, prevY = 0, prevHeight = 0;
        
        if (c == GeoNavigator.searchCommand) {
            new PrefixSearchBox(this);
        }
        else if (c == GeoNavigator.backCommand) {
            Display.getDisplay(navigator).setCurrent(navigator.mapCanvas);
        }
        else if (c == GeoNavigator.orientCommand) {
            new CategoryList();
        }
        else if (c == GeoNavigator.navigationCommand) {
            // segment is the later trail index of the step shown; 1 when no step moved.
            int segment = 1;

            clearItems();

            // The legs ahead are measured from the newest trail point unless a moving step is found
            prevX = AppState.instance.locations[30].points[AppState.trailIndex].x;
            prevY = AppState.instance.locations[30].points[AppState.trailIndex].y;
            prevHeight = AppState.instance.locations[30].points[AppState.trailIndex].height;

            // Show the last trail segment that has movement
            if (AppState.trailIndex > 0) {
                // Walks trail steps k-1 to k from newest back, stopping at the first with nonzero
                // distance; prevX, prevY and prevHeight end at point k, which starts the legs
                // ahead. With no movement the loop ends at k 1, leaving point 1, a zero distance
                // and speed 0.
                for (k = AppState.trailIndex; k > 0; k--) {
                    prevX         = AppState.instance.locations[30].points[k].x;
                    prevY         = AppState.instance.locations[30].points[k].y;
                    prevHeight    = AppState.instance.locations[30].points[k].height;
                    timeIncrement = AppState.instance.timestamps[k] - AppState.instance.timestamps[k-1];
                    prevDistance  = GeoUtil.gridDistance(
                            prevX, prevY,
                            AppState.instance.locations[30].points[k-1].x,
                            AppState.instance.locations[30].points[k-1].y);

                    if (prevDistance > 0) {
                        speed = GeoUtil.computeSpeed(prevDistance, timeIncrement);
                        segment = k;
                        break;
                    }
                }

                // Describes that step from its earlier point: distance, height change, road
                // distance, time since and speed.
                append(AppState.instance.locations[30].points[segment-1].label, AppState.images[30]);

                sb = new StringBuffer();
                sb.append("разст.: ")
                  .append(FixedPoint.format(prevDistance/10, 3))
                  .append(" km");

                append(sb.toString(), icon);

                appendElevationDelta(AppState.instance.locations[30].points[segment-1].height, prevHeight);

                appendPathNote(prevX, prevY,
                        AppState.instance.locations[30].points[segment-1].x,
                        AppState.instance.locations[30].points[segment-1].y);

                sb = new StringBuffer();

                sb.append("преди ")
                  .append(GeoUtil.formatTime(timeIncrement));

                append(sb.toString(), icon);

                // speed starts at 0, so when no step moved this row still appears and shows 0.
                if (speed > -1) {
                    sb = new StringBuffer();
                    sb.append("скорост: ")
                      .append(FixedPoint.format(speed, 3))
                      .append(" km/h");
                    append(sb.toString(), icon);
                }
            }

            append(AppState.instance.locations[30].points[AppState.trailIndex].label, AppState.images[30]);

            // Find the latest trail point that lies on a route point
            i = -1;
            // Newest trail points are tried first; coordinates match when equal after integer
            // division by 10, so x 1234 and 1239 both give 123 and match.
            for (k = AppState.trailIndex; k >= 0; k--) {
                for (m = 0; m <= AppState.routeIndex; m++) {

                    if (AppState.instance.locations[30].points[k].x / 10 ==
                            AppState.instance.locations[29].points[m].x / 10 &&

                            AppState.instance.locations[30].points[k].y / 10 ==
                            AppState.instance.locations[29].points[m].y / 10)
                    {
                        i = m;
                        break;
                    }
                }

                if (i != -1) {
                    break;
                }
            }
            
            // i is -1 when nothing matched, so the legs start at route point 0; i equal to
            // AppState.routeIndex means the destination was reached.
            if (i < AppState.routeIndex) {
                int ascent = 0;

                distance = 0L;
                totalTime = 0L;

                System.out.println("" + i);

                // Remaining route points up to the destination
                for (j = i+1; j <= AppState.routeIndex; j++) {
                    // The first leg runs from the trail start point found above, each later one
                    // from the previous route point.
                    prevDistance  = GeoUtil.gridDistance(
                           prevX, prevY,
                           AppState.instance.locations[29].points[j].x,
                           AppState.instance.locations[29].points[j].y);

                    distance     += prevDistance;
                    // The estimate for each leg reuses the single speed taken from the latest
                    // moving trail step; with no speed there is no estimate.
                    timeIncrement = (speed > 0) ? prevDistance * 360L/ speed : 0;
                    totalTime    += timeIncrement;

                    sb = new StringBuffer();
                    sb.append("разст.: ")
                      .append(FixedPoint.format(prevDistance/10, 3))
                      .append(" km");

                    append(sb.toString(), icon);

                    appendElevationDelta(prevHeight, AppState.instance.locations[29].points[j].height);

                    // Adding signed differences gives the net change: heights 100, 140, 120 from a
                    // start of 100 add 40 then -20, a total of 20, which is last minus start.
                    ascent += AppState.instance.locations[29].points[j].height - prevHeight;

                    appendPathNote(prevX, prevY,
                            AppState.instance.locations[29].points[j].x,
                            AppState.instance.locations[29].points[j].y);

                    if (speed > 0) {
                        sb = new StringBuffer();
                        sb.append("време: ")
                          .append(GeoUtil.formatTime(timeIncrement));
                        append(sb.toString(), icon);
                    }

                    append(AppState.instance.locations[29].points[j].label, AppState.images[29]);

                    prevX = AppState.instance.locations[29].points[j].x;
                    prevY = AppState.instance.locations[29].points[j].y;
                    prevHeight = AppState.instance.locations[29].points[j].height;
                }

                // A blank row separates the legs from the totals to arrival.
                append("", icon);
                append("* пристигане след: *", CategoryList.icon);

                sb = new StringBuffer();
                sb.append("разст.: ")
                  .append(FixedPoint.format(distance/10, 3))
                  .append(" km");

                append(sb.toString(), icon);

                sb = new StringBuffer();
                sb.append("денив. ").append(ascent).append(" m");
                append(sb.toString(), icon);

                if (speed > 0) {
                    sb = new StringBuffer();
                    sb.append("време: ")
                      .append(GeoUtil.formatTime(totalTime));
                    append(sb.toString(), icon);
                }
            }
            else {
                sb = new StringBuffer();
                sb.append("(край на маршрут)");

                append(sb.toString(), icon);
            }
            
            // These rows aren't points, so routeMode keeps a selection from opening a waypoint.
            routeMode = 1;
            removeActionCommands();
        }
        else if (c == GeoNavigator.transitionsCommand) {
            // An empty list has no summary.
            if (routePoints < 0) {
                return;
            }
            // The summary covers every stored point, the filtered-out ones too.
            route = AppState.instance.locations[routeIndex];
            clearItems();

            int x2, y2;

            // Each pass reports the step from i to i+1, so slots 0..routePoints must all hold
            // points.
            for (i = 0; i < routePoints; i++) {
                x  = route.points[i].x;
                y  = route.points[i].y;

                x2 = route.points[i+1].x;
                y2 = route.points[i+1].y;

                // prevDistance keeps this leg while distance keeps the running total.
                distance += (prevDistance =
                        GeoUtil.gridDistance(x, y, x2, y2));

                append(route.points[i].label, route.icon);

                // Zero-length steps get no distance, height or road rows.
                if (prevDistance > 0) {
                    sb = new StringBuffer();
                    sb.append("разст.: ")
                      .append(FixedPoint.format(prevDistance/10, 3))
                      .append(" km");
                    append(sb.toString(), icon);

                    appendElevationDelta(route.points[i].height, route.points[i+1].height);

                    appendPathNote(x, y, x2, y2);
                }

                // Only the trail has timestamps; they run parallel to its points by index.
                if (routeIndex == 30) {
                    timeIncrement =
                        AppState.instance.timestamps[i+1] - AppState.instance.timestamps[i];

                    sb = new StringBuffer();
                    sb  .append("време: ")
                        .append(GeoUtil.formatTime(timeIncrement));

                    append(sb.toString(), icon);

                    speed = GeoUtil.computeSpeed(prevDistance, timeIncrement);

                    if (speed > 0) {
                        sb = new StringBuffer();

                        sb.append("скорост: ")
                          .append(FixedPoint.format(speed, 3))
                          .append(" km/h");

                        append(sb.toString(), icon);
                    }
                                      
                    // Steps with no distance count as stopped: steps of 0, 500 and 0 units, each
                    // 60 apart, give 120 stopped and 60 moving.
                    if (prevDistance == 0L) {
                        stopTime += timeIncrement;
                    }
                    else {
                        drivingTime += timeIncrement;
                    }
                }
            }

            append(route.points[routePoints].label, route.icon);
            append("", null);

            // Show the aggregate trip summary

            append(" *** ОБЩО *** ", icon);
            // The totals run from the first point to the last.
            append(route.points[0].label, CategoryList.icon);

            if (distance > 0) {
                sb = new StringBuffer();
                sb.append("разст.: ")
                  .append(FixedPoint.format(distance/10, 3))
                  .append(" km");
                append(sb.toString(), icon);

                // Height change is taken between the end points only, not summed over legs.
                appendElevationDelta(route.points[0].height, route.points[routePoints].height);
            }

            if (routeIndex == 30) {              
                // Total time from first to last timestamp, stops included.
                timeIncrement = AppState.instance.timestamps[routePoints] - AppState.instance.timestamps[0];

                sb = new StringBuffer();
                sb  .append("време: ")
                    .append(GeoUtil.formatTime(timeIncrement));

                append(sb.toString(), icon);

                if (timeIncrement > 0) {
                    sb = new StringBuffer();
                    sb.append("ср.скорост: ");
                    // The average uses moving time only, so stops don't lower it; the guard checks
                    // the total time.
                    speed = GeoUtil.computeSpeed(distance, drivingTime);
                    sb.append(FixedPoint.format(speed, 3));
                    sb.append(" km/h");
                    append(sb.toString(), icon);
                }
                
                if (drivingTime > 0) {
                    sb = new StringBuffer();

                    sb  .append("движение: ")
                        .append(GeoUtil.formatTime(drivingTime));

                    append(sb.toString(), icon);
                }

                if (stopTime > 0) {
                    sb = new StringBuffer();

                    sb  .append("престой: ")
                        .append(GeoUtil.formatTime(stopTime));

                    append(sb.toString(), icon);
                }
            }

            // Road distance, when getDistanceText finds one, between the first and last stored
            // points.
            s = navigator.getDistanceText(route.points[0].x,
                    route.points[0].y,
                    route.points[routePoints].x,
                    route.points[routePoints].y);

            // Road distance between the first and the last point
            if (s != "") {
                sb = new StringBuffer();
                sb  .append("(кратък път: ")
                    .append(s)
                    .append(")");

                append(sb.toString(), icon);
            }

            append(route.points[routePoints].label, CategoryList.icon);

            routeMode = 1;
            removeActionCommands();
        }
        else if (c == GeoNavigator.objectUpCommand
              || c == GeoNavigator.objectDownCommand
              || c == GeoNavigator.deleteCommand
              || c == GeoNavigator.reverseCommand) {

            // getSelectedIndex gives a row of the shown list, which may be the filtered copy.
            i = getSelectedIndex();
            // A filtered list skips stored points, so the selected point's own slot is looked up.
            if (i >= 0) {
                // The copy holds the same point objects as the stored array, so a reference match
                // finds the stored slot.
                for (k = 0; AppState.instance.locations[routeIndex].points[k] != route.points[i]; k++);
                i = k;
            }

            // Up swaps with the previous stored slot; down swaps with the next one, only up to the
            // last used index.
            if (c == GeoNavigator.objectUpCommand && i > 0) {
                swapWaypoints(i -1, i);
            }
            else if (c == GeoNavigator.objectDownCommand && i < routePoints) {
                swapWaypoints(i +1, i);
            }
            else if (c == GeoNavigator.deleteCommand && i < 99) {
                // Delete shifts every later slot down one, through slot 98, or 48 for index 31, so
                // the array needs at least 100 or 50 slots; for the trail the timestamps shift too
                // so they stay parallel, and the used index drops by one.
                k = 99;

                if (routeIndex == 31) {
                    k = 49;
                }

                for (j = i; j < k; j++) {
                    AppState.instance.locations[routeIndex].points[j] =
                        AppState.instance.locations[routeIndex].points[j +1];

                    if (routeIndex == 30) {
                        AppState.instance.timestamps[j] = AppState.instance.timestamps[j+1];
                    }
                }

                if (routeIndex == 29) {
                    AppState.routeIndex--;
                }
                else if (routeIndex == 30) {
                    AppState.trailIndex--;
                }
                else {
                    AppState.waypointIndex--;
                }
            }
            else if (c == GeoNavigator.reverseCommand) {
                // Pairs from both ends are swapped: with routePoints 3, slots 0 and 3 then 1 and
                // 2; with 4, the middle slot 2 swaps with itself.
                for (i = 0; i <= routePoints/2; i++) {
                    swapWaypoints(i, routePoints - i);
                }
            }

            // Stored points are saved first; the new screen rereads them and namesOnly and makes
            // itself current in place of this one.
            navigator.saveStores();

            // Rebuild the list with the changed order
            new RouteListScreen(routeIndex);
        }
        else if (c == GeoNavigator.allObjectsCommand) {
            // Showing all points swaps the toggle command and repopulates from the stored array.
            removeCommand(GeoNavigator.allObjectsCommand);
            addCommand(GeoNavigator.objectsByNameCommand);

            AppState.namesOnly = false;

            populate();
        }
        else if (c == GeoNavigator.objectsByNameCommand) {
            // Filtering by name swaps the toggle command and repopulates from a filtered copy.
            removeCommand(GeoNavigator.objectsByNameCommand);
            addCommand(GeoNavigator.allObjectsCommand);

            AppState.namesOnly = true;

            populate();
        }
        else {
            // Summary views do not open a waypoint
            if (routeMode != 0) {
                return;
            }

            // Rows line up with route.points, whether route is the stored Category or the filtered
            // copy.
            i = getSelectedIndex();

            navigator.showWaypoint(route.points[i]);
        }
    }

    private void appendPathNote(int x, int y, int x2, int y2) {
        StringBuffer sb;
        String routeDist;
        
        // Adds one row only when getDistanceText returns non-empty text.
        routeDist = navigator.getDistanceText(x, y, x2, y2);

        // Show the road distance when one is known
        if (routeDist != "") {
            sb = new StringBuffer();
            sb  .append("(по път: ")
                .append(routeDist)
                .append(")");

            append(sb.toString(), icon);
        }
    }

    private void appendElevationDelta(int startAlt, int endAlt) {
        int elevation  = 0;
        String s;
        StringBuffer sb;

        // Both heights must be zero or above: 120 to 95 shows -25, 95 to 120 shows +25, and equal
        // heights show 0.
        if (startAlt >= 0 && endAlt >= 0) {
            elevation = endAlt - startAlt;

            if (elevation > 0) {
                s = "+" + elevation;
            }
            else {
                s = "" + elevation;
            }

            sb = new StringBuffer();
            sb  .append("денив. ")
                .append(s)
                .append(" m");

            append(sb.toString(), icon);
        }
    }

    private void swapWaypoints(int i, int j) {

        // Swap iterated waypoint positions
        tempWaypoint = AppState.instance.locations[routeIndex].points[i];
        AppState.instance.locations[routeIndex].points[i] = AppState.instance.locations[routeIndex].points[j];
        AppState.instance.locations[routeIndex].points[j] = tempWaypoint;
    }

}
