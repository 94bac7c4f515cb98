/*
 * Draws and drives a scrollable, zoomable map screen for a MIDP phone, with a compass view as a
 * second mode selected by viewState. Map positions are kept in world units and turned into map
 * pixels by scaleToScreen, which multiplies by zoomLevel and divides by AppState.cellSize;
 * viewX/viewY is the map-pixel corner of the screen and focusX/focusY the cursor. paint draws the
 * scene either directly or, after a rotate command, into a shared off-screen buffer that is then
 * turned 90 degrees. Key and touch input goes through performAction and menu commands through
 * commandAction; both change the view fields and request a repaint. paintScene also refreshes the
 * shared clock fields and asks the navigator to load data whenever the cursor area enters another
 * data cell.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

// Главный холст карты.
public final class NavigationCanvas extends Canvas implements CommandListener {
    private GeoNavigator navigator;                                                   // главный MIDlet программы
    private int centerX, centerY;                                                     // центр отображаемого участка карты, экранные координаты
    /**
     * Left and top map-pixel coordinates of the visible area; subtracting them from a scaled point
     * gives its screen position, and clampView keeps them inside the scaled map.
     */
    private int viewX = 0, viewY = 0;                                                 // первая отображаемая точка
    /**
     * Scratch fields reused by the paint loop, the A and B markers and showCoordinates, which
     * fills them with world units rather than map pixels, so no value survives between those uses.
     */
    private int pointX, pointY;                                                       // кэш текущей точки и его координаты на экране
    /**
     * Holds 0 or 1 and is flipped with 1 - landscape; paint, the touch handlers and handleKey all
     * branch on it.
     */
    private int landscape;                                                            // флаг повёрнутого экрана
    private int pressX, pressY;                                                       // координаты нажатия указателя
    private int canvasWidth, canvasHeight;                                            // размер экрана
    private int halfWidth, halfHeight;                                                // половины canvasWidth & canvasHeight
    private Timer refreshTimer;                                                       // таймер ежесекундного обновления
    /**
     * Only bit 1 is read, so the cursor colour flips every second paint.
     */
    private int blinkCounter;                                                         // счётчик мигания курсора
    private Timer keyTimer = new Timer();                                             // таймер повтора действий клавиатуры
    private DelayedActionTask keyRepeatTask;                                          // отложенное действие клавиатуры
    private String coordText;                                                         // код ячейки данных
    private String altCoordText;                                                      // альтернативные координаты ячейки
    /**
     * Compared with the floored world position in paintScene, so a data load happens only when the
     * cursor area crosses into another 1000-unit or 500-unit cell.
     */
    private int lastCellX, lastCellY;                                                 // прошлые координаты ячейки
    private int lastGridX, lastGridY;                                                 // прошлые координаты узла сетки
    /**
     * Cursor position in map pixels; static, so zoomIn and zoomOut must convert it to world units
     * and back whenever the scale changes.
     */
    static int focusX = -1, focusY = -1;                                              // указатель курсора, текущие координаты
    /**
     * Pin, A and B hold world units and are scaled on every paint, so they stay on the same map
     * spot across zoom changes; -1 in either coordinate means not set.
     */
    static int pinX = -1, pinY = -1;                                                  // отмеченная точка
    static int pointAX = -1, pointAY = -1;                                            // указатель из точки A, текущие координаты
    static int pointBX = -1, pointBY = -1;                                            // указатель из точки B, текущие координаты
    static int heightA = -1, heightB = -1;
    static String nameA = "", nameB = "";
    static GeoUtil currentLocation;                                                   // текущее местоположение
    /**
     * paintScene and zoomOut raise a value of 0 or below to 1, and zoomIn caps it at 12, because
     * scaleToWorld divides by it.
     */
    static int zoomLevel;                                                             // текущий масштаб
    /**
     * Map pixels moved per cursor key; key 5 in cursor mode cycles it from 1 to 10 and back to 1.
     */
    private static int cursorStep = 1;                                                // скорость перемещения курсора по экрану
    /**
     * Written by drawDial each time the compass view is painted and passed to CoordinateForm when
     * the azimuth form is opened.
     */
    private static int azimuth = 0;                                                   // точное значение азимута
    static int bearingA = -1;                                                         // азимут из точки A
    static int bearingB = -1;                                                         // азимут из точки B
    private static int mode = 1;                                                      // действие центральной клавиши: 1 - приближение, 0 - курсор, -1 - отдаление
    /**
     * Added to every compass angle; enterCompassMode resets it to 0 and performAction normalizes
     * it after each key.
     */
    private static int compassOffset;                                                 // регулировка компаса в режиме точного азимута
    private final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL); // мелкий жирный шрифт
    private final int fontHeight = smallFont.getHeight();                             // cтандартный размер строки для шрифта
    /**
     * Together with fontHeight, this width is taken off the compass diameter so the outer dial
     * labels fit on screen.
     */
    private final int wideCharWidth = smallFont.stringWidth("WW");                    // стандартная ширина для двух символов шрифта
    private Calendar calendar = Calendar.getInstance();                               // календарь для текущего времени
    /**
     * Source of the sine and cosine values used for all compass and dial positions.
     */
    private CircleTable trigTable = CircleTable.create();                             // таблицы круговых функций
    static int hourNow, minuteNow, secondNow;                                         // местное время, часы:минуты:секунды
    static int dayNow, monthNow, yearNow;                                             // местная дата, день.месяц.год
    /**
     * Seconds since the epoch, recomputed from the clock on every paint.
     */
    static long epochSeconds;                                                         // время, прошедшее со времени начала эпохи, с
    private static Date nowDate = new Date();                                         // текущая дата
    static int viewState = 0;                                                         // режим просмотра: 0 - карта, 1 - компас
    private static Image buffer = null;                                               // буфер для повёрнутого экрана

    /**
     * Puts the (centerX, centerY) map pixel in the middle of the screen and then clamps; for
     * example a centre of 400,300 on a 240 by 320 screen gives a view corner of 280,140.
     */
    private void centerOnTarget() {
        viewX = centerX - halfWidth;
        viewY = centerY - halfHeight;
        clampView();
    }

    NavigationCanvas(GeoNavigator navigator) {
        if (GeoNavigator.fullScreen) setFullScreenMode(true);
        this.navigator = navigator;
        canvasWidth = this.getWidth();
        canvasHeight = this.getHeight();
        if (buffer == null)
            buffer = Image.createImage(canvasHeight, canvasWidth);
        halfWidth = canvasWidth / 2;
        halfHeight = canvasHeight / 2;
        this.setCommandListener(this);
        // Installs the map-view command set and sets viewState to 0 before the first paint.
        enterMapMode();
        centerX = 17100;
        centerY = 7620;
        // The start point 17100,7620 is treated as world units here and scaled with whatever
        // zoomLevel and cellSize hold at this moment.
        focusX = scaleToScreen(centerX);
        focusY = scaleToScreen(centerY);
        Display.getDisplay(navigator).setCurrent(this);
    }

    final void loadLocation(GeoUtil location) {
        currentLocation = location;
        // A new location clears any pinned point, so the old pin flag is not drawn on the new
        // view.
        pinX = -1;
        pinY = -1;

        GeoUtil destination = location;
        NavigationCanvas listener = this;
        if (destination != null) {
            // The location is in world units, so both the cursor and the centre are scaled to map
            // pixels before centerOnTarget uses them.
            focusX = scaleToScreen(location.x);
            focusY = scaleToScreen(location.y);
            listener.centerX = scaleToScreen(destination.x);
            listener.centerY = scaleToScreen(destination.y);

            if (focusX < 0) {
                focusX = listener.centerX;
                focusY = listener.centerY;
            }
        } else {
            // Without a location, the view falls back to the same start point as the constructor,
            // with the cursor on it.
            listener.centerX = scaleToScreen(17100);
            listener.centerY = scaleToScreen(7620);
            focusX = listener.centerX;
            focusY = listener.centerY;
        }

        if (pinX >= 0) {
            listener.centerX = scaleToScreen(pinX);
            listener.centerY = scaleToScreen(pinY);
        }
        listener.centerOnTarget();
        // A RepaintTask is scheduled every 1000 ms, the first after one second. The timer of an
        // earlier call is ended, so that one timer repaints at a time.
        if (refreshTimer != null) refreshTimer.cancel();
        refreshTimer = new Timer();
        refreshTimer.scheduleAtFixedRate(new RepaintTask(this), 1000L, 1000L);
        this.repaint();
    }

    protected final void paint(Graphics graphics) {
        Graphics screenGraphics;
        int imageY, imageX;
        Image flippedView;
        // In landscape the scene is drawn at its swapped size into the buffer and rotated. For an
        // original 240 by 320 screen the buffer is 320 wide and 240 tall, the rotated image is 240
        // by 320 again, and it is centred at (halfHeight, halfWidth), which after the swap is
        // (120, 160), the middle of the physical screen.
        if (landscape == 1) {
            screenGraphics = buffer.getGraphics();
            paintScene(screenGraphics);
            // A new rotated image is created on every landscape paint; the buffer itself is only
            // drawn into.
            flippedView = Image.createImage(buffer, 0, 0, buffer.getWidth(), buffer.getHeight(), Sprite.TRANS_ROT90);
            imageX = halfHeight;
            imageY = halfWidth;
            graphics.drawImage(flippedView, imageX, imageY, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            paintScene(graphics);
        }
    }

    private void paintScene(Graphics graphics) {
        Category[] locations;
        int worldX, worldY;
        // The shared time fields are refreshed on every paint, in the compass view too. monthNow
        // is the calendar month, 1 to 12, while Calendar.MONTH counts from 0.
        calendar.setTime(new Date(System.currentTimeMillis()));
        hourNow = calendar.get(Calendar.HOUR_OF_DAY);
        minuteNow = calendar.get(Calendar.MINUTE);
        secondNow = calendar.get(Calendar.SECOND);
        dayNow = calendar.get(Calendar.DATE);
        monthNow = calendar.get(Calendar.MONTH) + 1;
        yearNow = calendar.get(Calendar.YEAR);
        nowDate = new Date(calendar.getTime().getTime());
        epochSeconds = nowDate.getTime() / 1000;
        // Category list shared with showCoordinates and drawRoute; each entry holds points and a
        // priority.
        locations = AppState.instance.locations;
        // The compass view draws nothing of the map, so it returns before any data loading or
        // clamping.
        if (viewState == 1) {
            drawCompass(graphics);
            return;
        }
        // Guards the divisions in scaleToWorld below, which would fail with a zero zoomLevel.
        if (zoomLevel <= 0)
            zoomLevel = 1;
        // The data area is taken from the world point that lies half of halfWidth and half of
        // halfHeight up and to the left of the cursor; with halfWidth 120 that is 60 map pixels to
        // the left.
        worldX = scaleToWorld(focusX - (halfWidth / 2));
        worldY = scaleToWorld(focusY - (halfHeight / 2));
        // At cellSize 2 to 4 one data code per 1000-unit cell is requested; for example worldX
        // 17450 and worldY 7020 give cell 17000,7000 and the code 4268.1B58.
        if (AppState.cellSize <= 4 && AppState.cellSize > 1 && (lastCellX != floorToThousand(worldX) || lastCellY != floorToThousand(worldY))) {
            coordText = formatCoords(floorToThousand(worldX), floorToThousand(worldY));
            navigator.loadData(coordText, coordText, 1);
            lastCellX = floorToThousand(worldX);
            lastCellY = floorToThousand(worldY);
        }
        // At cellSize 1 two codes are requested, the 1000-unit cell and the 500-unit cell, and the
        // change check uses the 500-unit grid, so loads happen twice as often per axis.
        if (AppState.cellSize == 1 && zoomLevel > 0 && (lastGridX != floorToFiveHundred(worldX) || lastGridY != floorToFiveHundred(worldY))) {
            coordText = formatCoords(floorToThousand(worldX), floorToThousand(worldY));
            altCoordText = formatCoords(floorToFiveHundred(worldX), floorToFiveHundred(worldY));
            navigator.loadData(coordText, altCoordText, 2);
            lastGridX = floorToFiveHundred(worldX);
            lastGridY = floorToFiveHundred(worldY);
        }
        // Clamped after the data step and before drawing, so every drawing call below uses the
        // same view corner.
        clampView();
        graphics.setColor(0x00ffffff);
        // Only the clip area is cleared, so a paint of part of the screen leaves the rest
        // untouched.
        graphics.fillRect(graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight());
        if (GeoNavigator.showGrid) drawGrid(graphics);
        // Contours are drawn only at cellSize 4 or below and only from the first region's groups.
        if (GeoNavigator.showContours && AppState.cellSize <= 4) {
            if (AppState.instance.regions[0].groups != null) {
                int regionCount = AppState.instance.regions[0].groups.length;
                graphics.setStrokeStyle(Graphics.SOLID);
                // A 200-pixel band around the screen; a segment is kept only when both its ends
                // lie inside it.
                int leftBorder = viewX - 200;
                int topBorder = viewY - 200;
                int rightBorder = viewX + canvasWidth + 200;
                int bottomBorder = viewY + canvasHeight + 200;
                for (int groupIndex = 0; groupIndex < regionCount; groupIndex++) {
                    // Consecutive points of a group are joined, so a group of n points gives n-1
                    // segments.
                    for (int pointIndex = 0; pointIndex < AppState.instance.regions[0].groups[groupIndex].points.length - 1; pointIndex++) {
                        int x1 = scaleToScreen(AppState.instance.regions[0].groups[groupIndex].points[pointIndex].first);
                        int y1 = scaleToScreen(AppState.instance.regions[0].groups[groupIndex].points[pointIndex].second);
                        int x2 = scaleToScreen(AppState.instance.regions[0].groups[groupIndex].points[pointIndex + 1].first);
                        int y2 = scaleToScreen(AppState.instance.regions[0].groups[groupIndex].points[pointIndex + 1].second);
                        if (x1 < leftBorder || y1 < topBorder || x1 >= rightBorder || y1 >= bottomBorder || x2 < leftBorder || y2 < topBorder || x2 >= rightBorder || y2 >= bottomBorder)
                            continue;
                        try {
                            int code = AppState.instance.regions[0].groups[groupIndex].code;
                            // The code darkens green and blue by one step per 15: code 30 gives 2
                            // and the colour 0xf8f6cd. Any exception while drawing one segment is
                            // swallowed so the remaining segments are still drawn.
                            graphics.setColor(0xf8f8cf - code / 15 * 256 - code / 15);
                            graphics.drawLine(x1 - viewX, y1 - viewY, x2 - viewX, y2 - viewY);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }
        // Categories 29 and 30 are drawn as connected lines, solid magenta and dotted green,
        // before the point icons so the icons sit on top.
        if (GeoNavigator.showRouteAndTrail) {
            graphics.setStrokeStyle(Graphics.SOLID);
            graphics.setColor(0xff00ff);
            drawRoute(29, graphics);

            graphics.setStrokeStyle(Graphics.DOTTED);
            graphics.setColor(0x3f7f00);
            drawRoute(30, graphics);
        }
        graphics.setStrokeStyle(Graphics.SOLID);
        int labelCount = 0;
        for (int categoryIndex = 0; categoryIndex < (locations.length); categoryIndex++) {
            // A category whose point array is null is reported on the console and skipped instead
            // of stopping the paint.
            if (locations[categoryIndex].points == null) {
                System.out.println("знак: " + categoryIndex + ": липсва!");
                continue;
            }
            int pointCount;
            if ((pointCount = locations[categoryIndex].points.length) > 0) {
                int priority = locations[categoryIndex].priority;
                // A category appears only when zoomLevel has reached its priority; a lower zoom
                // hides the whole category.
                if (zoomLevel >= priority) {
                    int leftMargin = viewX - 20;
                    int topMargin = viewY - 20;
                    int rightMargin = viewX + canvasWidth + 20;
                    int bottomMargin = viewY + canvasHeight + 20;
                    // Points are read up to the first null entry, so arrays may be only partly
                    // filled.
                    for (int pointIndex = 0; pointIndex < pointCount && locations[categoryIndex].points[pointIndex] != null; pointIndex++) {
                        pointX = scaleToScreen(locations[categoryIndex].points[pointIndex].x);
                        pointY = scaleToScreen(locations[categoryIndex].points[pointIndex].y);
                        int cacheX = pointX - viewX;
                        int cacheY = pointY - viewY;
                        // Points with negative scaled coordinates or more than 20 pixels outside
                        // the screen are skipped.
                        if (priority > zoomLevel || pointX < 0 || pointY < 0 || pointX < leftMargin || pointY < topMargin || pointX >= rightMargin || pointY >= bottomMargin)
                            continue;
                        // Categories 0 to 3 are filled discs of falling size, several others are
                        // small line figures, and most draw the image with the same index from
                        // AppState.images; 9, 10, 20 and 22 choose the image from the point label
                        // through GeoUtil.iconIndex. Each case also sets the colour and font the
                        // label below is written with; 29 and 30 anchor their image at the bottom,
                        // and any other index gets a grey square.
                        switch (categoryIndex) {
                            case 0: {
                                drawLabeledPoint(graphics, 0xff0000, 0, pointX, pointY, 9);
                                break;
                            }
                            case 1: {
                                drawLabeledPoint(graphics, 0xffaf00, 0, pointX, pointY, 7);
                                break;
                            }
                            case 2: {
                                drawLabeledPoint(graphics, 0xffff00, 0, pointX, pointY, 5);
                                break;
                            }
                            case 3: {
                                drawLabeledPoint(graphics, 0x7fff7f, 0, pointX, pointY, 3);
                                break;
                            }
                            case 4:
                                graphics.setColor(0x7f0000);
                                graphics.drawLine(cacheX - 3, cacheY + 3, cacheX + 3, cacheY + 3);
                                graphics.drawLine(cacheX - 3, cacheY + 3, cacheX, cacheY - 3);
                                graphics.drawLine(cacheX, cacheY - 3, cacheX + 3, cacheY + 3);
                                graphics.drawLine(cacheX, cacheY, cacheX, cacheY + 1);
                                useSmallFont(graphics);
                                break;
                            case 5:
                                graphics.setColor(0x7f0000);
                                graphics.drawLine(cacheX - 3, cacheY + 3, cacheX + 3, cacheY + 3);
                                graphics.drawLine(cacheX - 3, cacheY - 3, cacheX, cacheY + 3);
                                graphics.drawLine(cacheX, cacheY + 3, cacheX + 3, cacheY - 3);
                                useSmallFont(graphics);
                                break;
                            case 6:
                                graphics.setColor(0x7f7f00);
                                graphics.drawLine(cacheX - 2, cacheY - 2, cacheX + 2, cacheY + 2);
                                graphics.drawLine(cacheX - 2, cacheY + 2, cacheX + 2, cacheY - 2);
                                useLargeFont(graphics);
                                break;
                            case 7:
                                graphics.setColor(0x040000);
                                graphics.drawImage(AppState.images[7], cacheX, cacheY, Graphics.HCENTER | Graphics.VCENTER);
                                useSmallFont(graphics);
                                break;
                            case 8:
                                graphics.setColor(0x080808);
                                graphics.drawImage(AppState.images[8], cacheX, cacheY, Graphics.HCENTER | Graphics.VCENTER);
                                useSmallFont(graphics);
                                break;
                            case 9:
                                graphics.setColor(0x8080ff);
                                graphics.drawImage(AppState.images[GeoUtil.iconIndex(locations[categoryIndex].points[pointIndex].label, categoryIndex)], cacheX, cacheY, Graphics.HCENTER | Graphics.VCENTER);
                                useLargeFont(graphics);
                                break;
                            case 10:
                                graphics.setColor(0x8080ff);
                                graphics.drawImage(AppState.images[GeoUtil.iconIndex(locations[categoryIndex].points[pointIndex].label, categoryIndex)], cacheX, cacheY, Graphics.HCENTER | Graphics.VCENTER);
                                useLargeFont(graphics);
                                break;
                            case 11:
                                graphics.setColor(0xbfbfff);
                                graphics.fillRect(cacheX - 2, cacheY - 1, 5, 3);
                                graphics.setColor(0x00009f);
                                graphics.drawRect(cacheX - 2, cacheY - 1, 5, 3);
                                useLargeFont(graphics);
                                break;
                            case 12:
                                graphics.setColor(0x7f7fff);
                                fillDisc(graphics, cacheX, cacheY, 2, 0x7f7fff);
                                graphics.drawLine(cacheX, cacheY, cacheX + 2, cacheY + 2);
                                useLargeFont(graphics);
                                break;
                            case 13:
                                graphics.setColor(0x7f7f00);
                                useLargeFont(graphics);
                                graphics.drawImage(AppState.images[13], cacheX, cacheY, Graphics.HCENTER | Graphics.VCENTER);
                                break;
                            case 14:
                                graphics.setColor(0x7f00);
                                graphics.drawRect(cacheX - 1, cacheY, 2, 2);
                                graphics.drawLine(cacheX - 2, cacheY, cacheX, cacheY - 2);
                                graphics.drawLine(cacheX, cacheY - 2, cacheX + 2, cacheY);
                                useSmallFont(graphics);
                                break;
                            case 15:
                                graphics.setColor(0x7f00);
                                graphics.drawLine(cacheX - 1, cacheY + 2, cacheX + 1, cacheY + 2);
                                graphics.drawLine(cacheX - 2, cacheY, cacheX, cacheY - 2);
                                graphics.drawLine(cacheX, cacheY - 2, cacheX + 2, cacheY);
                                useSmallFont(graphics);
                                break;
                            case 16:
                                graphics.setColor(0x7f00);
                                graphics.drawImage(AppState.images[16], cacheX, cacheY, Graphics.HCENTER | Graphics.VCENTER);
                                useSmallFont(graphics);
                                break;
                            case 17:
                                graphics.setColor(0);
                                useSmallFont(graphics);
                                graphics.drawImage(AppState.images[17], cacheX, cacheY, Graphics.HCENTER | Graphics.VCENTER);
                                break;
                            case 18:
                                graphics.setColor(0);
                                useSmallFont(graphics);
                                graphics.drawImage(AppState.images[18], cacheX, cacheY, Graphics.HCENTER | Graphics.VCENTER);
                                break;
                            case 19:
                                graphics.setColor(0);
                                useSmallFont(graphics);
                                graphics.drawImage(AppState.images[19], cacheX, cacheY, Graphics.HCENTER | Graphics.VCENTER);
                                break;
                            case 20:
                                graphics.setColor(0);
                                useSmallFont(graphics);
                                graphics.drawImage(AppState.images[GeoUtil.iconIndex(locations[categoryIndex].points[pointIndex].label, categoryIndex)], cacheX, cacheY, Graphics.HCENTER | Graphics.VCENTER);
                                break;
                            case 21:
                                graphics.setColor(0);
                                useSmallFont(graphics);
                                graphics.drawImage(AppState.images[21], cacheX, cacheY, Graphics.HCENTER | Graphics.VCENTER);
                                break;
                            case 22:
                                graphics.setColor(0x7f0000);
                                useLargeFont(graphics);
                                graphics.drawImage(AppState.images[GeoUtil.iconIndex(locations[categoryIndex].points[pointIndex].label, categoryIndex)], cacheX, cacheY, Graphics.HCENTER | Graphics.VCENTER);
                                break;
                            case 23:
                                graphics.setColor(0x7f0000);
                                useLargeFont(graphics);
                                graphics.drawImage(AppState.images[23], cacheX, cacheY, Graphics.HCENTER | Graphics.VCENTER);
                                break;
                            case 24:
                                graphics.setColor(0);
                                useLargeFont(graphics);
                                graphics.drawImage(AppState.images[24], cacheX, cacheY, Graphics.HCENTER | Graphics.VCENTER);
                                break;
                            case 25:
                                graphics.setColor(0);
                                useLargeFont(graphics);
                                graphics.drawImage(AppState.images[25], cacheX, cacheY, Graphics.HCENTER | Graphics.VCENTER);
                                break;
                            case 26:
                                graphics.setColor(0);
                                useLargeFont(graphics);
                                graphics.drawImage(AppState.images[26], cacheX, cacheY, Graphics.HCENTER | Graphics.VCENTER);
                                break;
                            case 27:
                                graphics.setColor(0xff0000);
                                useLargeFont(graphics);
                                graphics.drawImage(AppState.images[27], cacheX, cacheY, Graphics.HCENTER | Graphics.VCENTER);
                                break;
                            case 29:
                                graphics.drawImage(AppState.images[29], cacheX, cacheY, Graphics.HCENTER | Graphics.BOTTOM);
                                break;
                            case 30:
                                graphics.drawImage(AppState.images[30], cacheX, cacheY, Graphics.HCENTER | Graphics.BOTTOM);
                                break;
                            case 31:
                                graphics.drawImage(AppState.images[31], cacheX, cacheY, Graphics.HCENTER | Graphics.VCENTER);
                                graphics.setColor(0x7f7f7f);
                                useSmallFont(graphics);
                                break;
                            default:
                                graphics.setColor(0x7f7f7f);
                                graphics.drawRect(cacheX - 1, cacheY - 1, 3, 3);
                                useSmallFont(graphics);
                                break;
                        }
                        // Route points of categories 29 and 30 never get a label.
                        if (!GeoNavigator.hideLabels && (categoryIndex < 29 || categoryIndex == 31)) {
                            // A label is written when zoom has reached the priority at cellSize
                            // below 4, or for priorities below zero at cellSize above 16, or for
                            // priorities of zero or less at cellSize 3 to 31.
                            if ((zoomLevel >= priority && AppState.cellSize < 4) || (priority < 0 && AppState.cellSize > 16) || (priority <= 0 && AppState.cellSize < 32 && AppState.cellSize > 2)) {
                                GeoUtil point;
                                int separatorIndex;
                                // The label is cut at its first comma; if the full label has a
                                // colon, the text after the colon's position is shown, so
                                // X:Name,extra is written as Name.
                                String shortLabel = (separatorIndex = (point = locations[categoryIndex].points[pointIndex]).label.indexOf(',')) < 0 ? point.label : point.label.substring(0, separatorIndex);
                                int colonIndex;
                                graphics.drawString((colonIndex = point.label.indexOf(':')) < 0 ? shortLabel : shortLabel.substring(colonIndex + 1), cacheX + 4, cacheY + 5, Graphics.LEFT | Graphics.BASELINE);
                            }
                        }
                        // The point's height is printed above it once zoom exceeds priority
                        // by more than 2, or always for category 4. Negative values are never
                        // printed.
                        if (categoryIndex < 29 && (zoomLevel > priority + 2 || categoryIndex == 4) && locations[categoryIndex].points[pointIndex].height >= 0) {
                            useSmallFont(graphics);
                            graphics.drawString("" + locations[categoryIndex].points[pointIndex].height, cacheX, cacheY - 4, Graphics.HCENTER | Graphics.BASELINE);
                        }
                    }
                }
            }
        }
        // The pin is drawn as a magenta flag after all points, so no icon covers it.
        if (pinX >= 0)
            if (pinY >= 0)
                drawMarker(graphics, scaleToScreen(pinX), scaleToScreen(pinY), 0xff00ff);
        // A and B are drawn as red and cyan flags with their letter six pixels above the point.
        if (pointAX >= 0)
            if (pointAY >= 0) {
                pointX = scaleToScreen(pointAX);
                pointY = scaleToScreen(pointAY);
                drawMarker(graphics, pointX, pointY, 0xff0000);
                graphics.drawString("A", pointX - viewX, pointY - viewY - 6, Graphics.HCENTER | Graphics.BASELINE);
            }
        if (pointBX >= 0)
            if (pointBY >= 0) {
                pointX = scaleToScreen(pointBX);
                pointY = scaleToScreen(pointBY);
                drawMarker(graphics, pointX, pointY, 0xffff);
                graphics.drawString("B", pointX - viewX, pointY - viewY - 6, Graphics.HCENTER | Graphics.BASELINE);
            }
        // With the showCompass setting the map view also gets the fixed dial drawn over it.
        if (GeoNavigator.showCompass) drawCompass(graphics);
        // In cursor mode the cursor is a cross switching between black and grey; otherwise it is a
        // ring, green for zoom-in mode and red for zoom-out mode.
        if (mode == 0) {
            int color;
            if ((++blinkCounter & 2) != 0) {
                color = 0;
            } else {
                color = 0xafafaf;
            }
            drawPoint(graphics, 1, focusX, focusY, color);
        } else {
            int color;
            if (mode == 1) {
                color = 0x8f00;
            } else {
                color = 0x8f0000;
            }
            if ((++blinkCounter & 2) != 0) {
                // Adding 0x707000 brightens the ring on alternate paints: 0x8f00 becomes 0x70ff00
                // and 0x8f0000 becomes 0xff7000.
                color += 0x707000;
            }
            drawPoint(graphics, 0, focusX, focusY, color);
        }
        // Above zoom 9 the cursor's world position is written beneath it, latitude from y and
        // longitude from x.
        if (zoomLevel > 9) {
            graphics.setColor(0x7f007f);
            useSmallFont(graphics);
            graphics.drawString("N:" + GeoUtil.formatLatitude(scaleToWorld(focusY)), focusX - viewX, focusY - viewY + 20, Graphics.HCENTER | Graphics.BASELINE);
            graphics.drawString("E:" + GeoUtil.formatLongitude(scaleToWorld(focusX)), focusX - viewX, focusY - viewY + 21, Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Keeps the view inside the scaled map of 34200 by 15240 world units; at zoom 2 and cellSize 1
     * the map is 68400 pixels wide, so on a 240-pixel screen viewX stops at 68160.
     */
    private void clampView() {
        if (viewX < 0) {
            viewX = 0;
        } else if (viewX + canvasWidth > scaleToScreen(34200)) {
            viewX = scaleToScreen(34200) - canvasWidth;
        }
        if (viewY < 0) {
            viewY = 0;
        } else if (viewY + canvasHeight > scaleToScreen(15240)) {
            viewY = scaleToScreen(15240) - canvasHeight;
        }
    }

    /**
     * Each command changes the view state directly or opens another screen; the command is stored
     * in navigator.activeCommand in every case, the exit command included.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == GeoNavigator.exitCommand) {
            if (refreshTimer != null) refreshTimer.cancel();
            navigator.quit();
        } else if (command == GeoNavigator.orientCommand) {
            new CategoryList();
        } else if (command == GeoNavigator.mapCommand || command == GeoNavigator.backCommand) {
            enterMapMode();
        } else if (command == GeoNavigator.dataCommand) {
            // Opens the azimuth form with the value last drawn by drawDial.
            new CoordinateForm("Азимут", "", -1, azimuth, -1, -1, navigator);
            this.repaint();
        } else if (command == GeoNavigator.zoomInCommand) {
            // The zoom commands also set the centre-key mode, so a later FIRE or key 5 keeps
            // zooming the same way.
            mode = 1;
            zoomIn();
        } else if (command == GeoNavigator.zoomOutCommand) {
            mode = -1;
            zoomOut();
        } else if (command == GeoNavigator.azimuthCommand) {
            enterCompassMode();
        } else if (command == GeoNavigator.rotateScreenCommand) {
            // Rotation swaps the logical screen size and halves; paint then uses the buffer, and
            // the clamp keeps the view valid for the new size.
            int temp = canvasHeight;
            canvasHeight = canvasWidth;
            canvasWidth = temp;
            halfWidth = canvasWidth / 2;
            halfHeight = canvasHeight / 2;
            landscape = 1 - landscape;
            clampView();
            repaint();
        } else if (command == GeoNavigator.coordinatesCommand) {
            // Switches to cursor mode and pins the cursor's world position before showing its
            // coordinates.
            mode = 0;
            pinX = scaleToWorld(focusX);
            pinY = scaleToWorld(focusY);
            showCoordinates();
        } else if (command == GeoNavigator.settingsInfoCommand) {
            new InfoForm(navigator);
        }
        navigator.activeCommand = command;
    }

////////////////сензорен екран

    public final void pointerPressed(int x, int y) {
        // All touch handling is skipped unless the touchScreen setting is on.
        if (!GeoNavigator.touchScreen)
            return;
        pressX = x;
        pressY = y;
        if (viewState != 1) {                             // курсор
            // Touch axes are swapped in landscape because the picture is rotated 90 degrees
            // clockwise, so the screen's x counts the map's y up from the bottom.
            if (landscape == 1) {
                focusX = viewX + y;
                focusY = viewY + canvasHeight - 1 - x;
            } else {
                focusX = viewX + x;
                focusY = viewY + y;
            }
        } else {                                                                    // режим компаса
            // In the compass view only a touch within 20 pixels of the centre does something: it
            // opens the azimuth form.
            if (x < halfWidth + 20 && x > halfWidth - 20 && y < halfHeight + 20 && y > halfHeight - 20) {
                new CoordinateForm("Азимут", "", -1, azimuth, -1, -1, navigator);
            }
        }
    }

    public final void pointerReleased(int x, int y) {
        if (!GeoNavigator.touchScreen)
            return;
        if (viewState != 1) {
            // A release at the exact press point counts as a tap and acts like the centre key; any
            // movement makes it a drag.
            if ((pressX == x) && (pressY == y))
                performAction(10);
            this.repaint();
        }
    }

    public final void pointerDragged(int x, int y) {
        // The shift is a thirtieth of the distance from the press point, and pressX/pressY are not
        // updated during the drag, so the view keeps moving each event while the finger stays
        // away; a 90-pixel drag moves it 3 pixels per event.
        int dx = (x - pressX) / 30;
        int dy = (y - pressY) / 30;
        if (!GeoNavigator.touchScreen)
            return;
        if (viewState != 1) {
            // In landscape the drag axes are swapped to match the rotated picture, and the cursor
            // follows the view.
            if (landscape == 1) {
                viewY = viewY + dx;
                viewX = viewX - dy;
                focusX = viewX + halfHeight;
                focusY = viewY + halfWidth;
            } else {
                viewX = viewX - dx;
                viewY = viewY - dy;
                focusX = viewX + halfWidth;
                focusY = viewY + halfHeight;
            }
        } else {
            // The signs depend on the screen half, so a clockwise drag around the centre always
            // lowers compassOffset and a counterclockwise one raises it.
            if (y > halfHeight) {
                compassOffset = compassOffset + dx;
            } else {
                compassOffset = compassOffset - dx;
            }
            if (x > halfWidth) {
                compassOffset = compassOffset - dy;
            } else {
                compassOffset = compassOffset + dy;
            }
            this.repaint();
        }
    }

////////////////навигация от клавиатура

    public final void keyPressed(int code) {
        // The task for a previous key is cancelled first, so at most one key repeats; repeats
        // start after 500 ms and then come every 100 ms.
        if (keyRepeatTask != null)
            keyRepeatTask.cancel();
        keyRepeatTask = new DelayedActionTask(this, code);
        keyTimer.schedule(keyRepeatTask, 500, 100);
    }

    /**
     * Repeats come from keyTimer, so platform repeat events do nothing here.
     */
    public final void keyRepeated(int code) {
    }

    /**
     * The key's action runs once on release; anything a held key does before that comes from
     * keyRepeatTask.
     */
    public final void keyReleased(int code) {
        handleKey(code);
        if (keyRepeatTask != null) {
            keyRepeatTask.cancel();
            keyRepeatTask = null;
        }
    }

    public final void handleKey(int code) {
        switch (code) {
            // Each pair of codes leads to the same zoom action.
            case -14:
            case -37:
                performAction(-14);
                break;
            case -13:
            case -36:
                performAction(-13);
                break;
            case '0':
                performAction(0);
                break;
            case '1':
                // In landscape the digits are remapped to match the rotated picture: 2 acts as 4,
                // 4 as 8, 8 as 6 and 6 as 2, with the diagonals turned the same way.
                if (landscape == 0) {
                    performAction(1);
                } else {
                    performAction(7);
                }
                break;
            case '2':
                if (landscape == 0) {
                    performAction(2);
                } else {
                    performAction(4);
                }
                break;
            case '3':
                if (landscape == 0) {
                    performAction(3);
                } else {
                    performAction(1);
                }
                break;
            case '4':
                if (landscape == 0) {
                    performAction(4);
                } else {
                    performAction(8);
                }
                break;
            case '5':
                performAction(5);
                break;
            case '6':
                if (landscape == 0) {
                    performAction(6);
                } else {
                    performAction(2);
                }
                break;
            case '7':
                if (landscape == 0) {
                    performAction(7);
                } else {
                    performAction(9);
                }
                break;
            case '8':
                if (landscape == 0) {
                    performAction(8);
                } else {
                    performAction(6);
                }
                break;
            case '9':
                if (landscape == 0) {
                    performAction(9);
                } else {
                    performAction(3);
                }
                break;
            case '*':
                performAction(-1);
                break;
            case '#':
                performAction(-2);
                break;
            default:
                // Keys that are not digits, star or hash fall back to game actions, which move the
                // cursor, also remapped in landscape.
                switch (this.getGameAction(code)) {
                    case UP:
                        if (landscape == 0) {
                            performAction(12);
                        } else {
                            performAction(14);
                        }
                        break;
                    case DOWN:
                        if (landscape == 0) {
                            performAction(18);
                        } else {
                            performAction(16);
                        }
                        break;
                    case LEFT:
                        if (landscape == 0) {
                            performAction(14);
                        } else {
                            performAction(18);
                        }
                        break;
                    case RIGHT:
                        if (landscape == 0) {
                            performAction(16);
                        } else {
                            performAction(12);
                        }
                        break;
                    case FIRE:
                        performAction(10);
                        break;
                    default:
                        // An unknown key returns without clamping or repainting.
                        return;
                }
        }
        clampView();
        this.repaint();
    }


/////////////////помощни компоненти


    private void drawCross(int color, Graphics graphics, int x2, int y2) {
        graphics.setColor(color);
        graphics.drawLine(x2, y2, halfWidth, halfHeight);
        graphics.drawLine(x2, y2, halfWidth - 2, halfHeight - 2);
        graphics.drawLine(x2, y2, halfWidth - 2, halfHeight + 2);
        graphics.drawLine(x2, y2, halfWidth + 2, halfHeight - 2);
        graphics.drawLine(x2, y2, halfWidth + 2, halfHeight + 2);
    }

    /**
     * Image 32 marks the needle tip in the compass view and the time position on the map dial.
     */
    private static void drawBeacon(Graphics graphics, int x, int y) {
        graphics.drawImage(AppState.images[32], x, y, Graphics.HCENTER | Graphics.VCENTER);
    }

    // Рисует шкалу компаса; в режиме компаса также фон, азимут и пунктирный круг.
    private void drawDial(Graphics g, int angle, int r) {
        int divisions = 0;
        if (viewState == 1) {
            g.setColor(0xcfffcf);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
            g.setColor(0xffffff);
            fillDisc(g, halfWidth, halfHeight, r / 2, 0xffffff);
            g.setColor(0);
            // The shown azimuth is the dial angle less 90 degrees, and it is stored so the azimuth
            // form opens with the value on screen.
            int deg = GeoUtil.normalizeAngle(angle - 90);
            useMediumFont(g);
            int posY = 10;
            int posX = canvasWidth;
            g.drawString("азимут: " + deg, posX, posY, Graphics.RIGHT | Graphics.BASELINE);
            azimuth = deg;
            g.setStrokeStyle(Graphics.DOTTED);
            drawRing(g, halfWidth, halfHeight, r / 2, 0);
        }
        useSmallFont(g);
        g.setStrokeStyle(Graphics.SOLID);
        g.setColor(0x008000);
        // Only viewState 4 adds a horizontal axis; the vertical axis is always drawn.
        if (viewState == 4) {
            g.drawLine(0, halfHeight, canvasWidth, halfHeight);
        }
        g.drawLine(halfWidth, 0, halfWidth, canvasHeight);
        // Twelve ticks, one every 30 degrees, run from radius r-5 to r+5, with the degree label at
        // r+10. The cos term moves right and the sin term moves up, and each product is divided by
        // 2000.
        for (int dia = r - 5, rad2 = r + 5, rad3 = r + 10; divisions < 360; divisions += 30) {
            int az = angle - divisions;
            int x0 = dia * trigTable.sin(az) / 2000;
            int y0 = dia * trigTable.cos(az) / 2000;
            int x = rad2 * trigTable.sin(az) / 2000;
            int y = rad2 * trigTable.cos(az) / 2000;
            g.drawLine(halfWidth + y0, halfHeight - x0, halfWidth + y, halfHeight - x);
            x = rad3 * trigTable.sin(az) / 2000;
            y = rad3 * trigTable.cos(az) / 2000;
            g.drawString("" + divisions, halfWidth + y, halfHeight - x + 2, Graphics.HCENTER | Graphics.BASELINE);
        }
    }

    // Угол по времени суток: 0.25 градуса на минуту.
    private void drawCompass(Graphics graphics) {
        // The dial fits the smaller screen side less one label size; for example 240 pixels with a
        // 13-pixel font and a 20-pixel WW gives 218.
        int diameter = Math.min(canvasWidth, canvasHeight) - Math.max(fontHeight, wideCharWidth) - 2;
        int labelRadius = diameter / 2;
        int ringRadious = (diameter - 15);
        int smallRing = (diameter - 10);
        if (viewState == 1) {
            int outerRadius = diameter + 5;
            // At 18:30 the minutes of the day are 1110, which adds 277 after integer division, so
            // the angle before the offset is 367.
            int timeAngle = 90 + (calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)) * 25 / 100;
            int centerAngle = GeoUtil.normalizeAngle(timeAngle + compassOffset);
            drawDial(graphics, centerAngle, diameter - 5);
            int northY = screenY(centerAngle, smallRing);
            int northX = screenX(centerAngle, smallRing);
            drawCross(0xff, graphics, northX, northY);
            graphics.setFont(smallFont);
            graphics.setColor(0);
            graphics.drawString("N", northX, northY + 4, Graphics.HCENTER | Graphics.BASELINE);
            // South is placed 180 degrees from north, with the same offset.
            timeAngle += 180;
            int southAngle = GeoUtil.normalizeAngle(timeAngle + compassOffset);
            int southY = screenY(southAngle, smallRing);
            int southX = screenX(southAngle, smallRing);
            drawCross(0xff0000, graphics, southX, southY);
            graphics.setColor(0);
            graphics.drawString("S", southX, southY + 4, Graphics.HCENTER | Graphics.BASELINE);
            // The green needle points at 90 degrees plus the offset, so it turns only with the
            // user's adjustment.
            int needleY = screenY(90 + compassOffset, outerRadius);
            int needleX = screenX(90 + compassOffset, outerRadius);
            graphics.setColor(0xff00);
            graphics.drawLine(halfWidth, halfHeight, needleX, needleY);
            drawBeacon(graphics, needleX, needleY);
            fillDisc(graphics, halfWidth, halfHeight, 3, 0x808080);
            // baseAngle is the north direction; a bearing is subtracted from it, so a larger
            // bearing turns clockwise on screen.
            int baseAngle = southAngle - 180;
            if (bearingA >= 0) {
                int needleYA = screenY(baseAngle - bearingA, ringRadious);
                int needleXA = screenX(baseAngle - bearingA, ringRadious);
                // viewX and viewY are added because drawMarker subtracts them, which leaves the
                // flag at the computed screen point.
                drawMarker(graphics, viewX + needleXA, viewY + needleYA, 0xff0000);
            }
            if (bearingB >= 0) {
                int needleYB = screenY(baseAngle - bearingB, ringRadious);
                int needleXB = screenX(baseAngle - bearingB, ringRadious);
                drawMarker(graphics, viewX + needleXB, viewY + needleYB, 0xffff);
            }
            return;
        }
        // In the map view the dial is fixed with its 0 label at the top, and the beacon moves with
        // the time of day in the opposite direction to the compass view.
        if (viewState == 0) {
            int beaconRadius = diameter + 4;
            drawDial(graphics, 90, diameter - 5);
            graphics.setFont(smallFont);
            graphics.setColor(0);
            graphics.drawString("N", halfWidth, halfHeight - labelRadius - 2, Graphics.HCENTER | Graphics.BASELINE);
            graphics.drawString("S", halfWidth, halfHeight + labelRadius + fontHeight + 2,
                    Graphics.HCENTER | Graphics.BASELINE);
            graphics.drawString("E", halfWidth + labelRadius + 2, halfHeight + (fontHeight / 2),
                    Graphics.LEFT | Graphics.BASELINE);
            graphics.drawString("W", halfWidth - labelRadius - 2, halfHeight + (fontHeight / 2),
                    Graphics.RIGHT | Graphics.BASELINE);
            calendar.setTime(new Date(System.currentTimeMillis()));
            int timeAngle = 90 - (calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)) * 25 / 100;
            int darknessY = screenY(timeAngle, beaconRadius);
            drawBeacon(graphics, screenX(timeAngle, beaconRadius), darknessY);
        }
    }

    /**
     * Draws a disc of diameter size/2*2+1 with a black ring, then chooses the medium font for
     * sizes above 4 and the small one otherwise, for the label drawn later.
     */
    private void drawLabeledPoint(Graphics graphics, int areaColor, int borderColor, int x, int y, int size) {
        fillDisc(graphics, x - viewX, y - viewY, size / 2, areaColor);
        drawRing(graphics, x - viewX, y - viewY, size / 2, 0);
        if (size > 4) {
            useMediumFont(graphics);
        } else {
            useSmallFont(graphics);
        }
    }

    /**
     * The mode parameter here selects the shape and hides the static field: 0 gives a ring of
     * radius 4, anything else a cross with 5-pixel arms. Points more than 10 pixels outside the
     * screen are not drawn.
     */
    private void drawPoint(Graphics graphics, int mode, int x, int y, int color) {
        if (x < viewX - 10 || y < viewY - 10 || x >= viewX + canvasWidth + 10 || y >= viewY + canvasHeight + 10) {
            return;
        }
        int x2 = x - viewX;
        int y2 = y - viewY;
        if (mode == 0) {
            drawRing(graphics, x2, y2, 4, color);
        } else {
            graphics.setColor(color);
            graphics.drawLine(x2 - 5, y2, x2 + 5, y2);
            graphics.drawLine(x2, y2 - 5, x2, y2 + 5);
        }
    }

    /**
     * Draws a flag: a 6-pixel black pole rising from the point with a 4 by 3 coloured box at its
     * top, only when the point is within 10 pixels of the screen.
     */
    private void drawMarker(Graphics graphics, int x3, int y3, int color) {
        if (x3 >= viewX - 10 && y3 >= viewY - 10 && x3 < viewX + canvasWidth + 10 && y3 < viewY + canvasHeight + 10) {
            int xPos = x3 - viewX;
            int yPos = y3 - viewY;
            graphics.setColor(color);
            graphics.fillRect(xPos, yPos - 6, 4, 3);
            graphics.setColor(0);
            graphics.drawLine(xPos, yPos, xPos, yPos - 6);
            graphics.drawRect(xPos, yPos - 6, 4, 3);
        }
    }

    /**
     * Map commands are added and compass-only ones removed; adding a command that is already
     * present has no effect under MIDP, so this can run more than once.
     */
    private void enterMapMode() {
        this.addCommand(GeoNavigator.orientCommand);
        this.removeCommand(GeoNavigator.mapCommand);
        this.removeCommand(GeoNavigator.dataCommand);
        this.addCommand(GeoNavigator.azimuthCommand);
        this.addCommand(GeoNavigator.settingsInfoCommand);
        this.addCommand(GeoNavigator.exitCommand);
        this.addCommand(GeoNavigator.coordinatesCommand);
        this.addCommand(GeoNavigator.rotateScreenCommand);
        this.removeCommand(GeoNavigator.backCommand);
        this.addCommand(GeoNavigator.zoomInCommand);
        this.addCommand(GeoNavigator.zoomOutCommand);
        viewState = 0;
        this.repaint();
    }

    /**
     * The offset is reset on each entry, so the compass starts from the time-of-day angle alone.
     */
    private void enterCompassMode() {
        this.addCommand(GeoNavigator.mapCommand);
        this.addCommand(GeoNavigator.dataCommand);
        this.removeCommand(GeoNavigator.azimuthCommand);
        this.removeCommand(GeoNavigator.orientCommand);
        this.removeCommand(GeoNavigator.coordinatesCommand);
        this.removeCommand(GeoNavigator.exitCommand);
        this.addCommand(GeoNavigator.backCommand);
        this.removeCommand(GeoNavigator.zoomInCommand);
        this.removeCommand(GeoNavigator.zoomOutCommand);
        viewState = 1;
        compassOffset = 0;
        this.repaint();
    }

    /**
     * The cursor is converted to world units before the scale changes and back afterwards, so it
     * stays on the same map spot and becomes the new centre.
     */
    private void zoomIn() {
        centerX = focusX;
        centerY = focusY;
        focusX = scaleToWorld(focusX);
        focusY = scaleToWorld(focusY);
        // While cellSize is above 1 each step halves it and resets zoomLevel to 1, for example 8
        // becomes 4; at cellSize 1 zoomLevel rises by one up to 12.
        if (AppState.cellSize > 1) {
            zoomLevel = 1;
            AppState.cellSize /= 2;
        } else if (AppState.cellSize == 1) {
            ++zoomLevel;
        }
        if (zoomLevel > 12) zoomLevel = 12;
        focusX = scaleToScreen(focusX);
        focusY = scaleToScreen(focusY);
        centerX = focusX;
        centerY = focusY;
        centerOnTarget();
        repaint();
    }

    /**
     * Reverses zoomIn: at zoomLevel 1 cellSize doubles up to 32, for example 4 becomes 8;
     * otherwise zoomLevel drops by one.
     */
    private void zoomOut() {
        centerX = focusX;
        centerY = focusY;
        focusX = scaleToWorld(focusX);
        focusY = scaleToWorld(focusY);
        if (zoomLevel <= 0) zoomLevel = 1;
        if (zoomLevel == 1) {
            AppState.cellSize <<= 1;
            if (AppState.cellSize > 32) AppState.cellSize = 32;
        } else {
            --zoomLevel;
        }
        focusX = scaleToScreen(focusX);
        focusY = scaleToScreen(focusY);
        centerX = focusX;
        centerY = focusY;
        System.out.println(AppState.cellSize);
        // Reaching cellSize 8 asks for the overview data, and setting lastCellX to -1, which no
        // floored coordinate equals, makes the next paint at cellSize 2 to 4 load its cell again.
        if (AppState.cellSize == 8) {
            navigator.loadData("0", "", 0);
            lastCellX = -1;
        }
        centerOnTarget();
        repaint();
    }

////////////////клавиатура

    private void performAction(int actionCode) {
        // In the map view, -1 and -2 switch to the compass and show coordinates, -13 and -14 zoom,
        // 1 to 9 without 5 scroll the view by 30 pixels, 12 to 18 move the cursor, and 10, 5 and 0
        // depend on the centre-key mode.
        if (viewState == 0) {
            int actionCodeCopy = actionCode;
            NavigationCanvas self = this;
            if (actionCodeCopy == -1) {
                enterCompassMode();
            } else if (actionCodeCopy == -2) {
                pinX = scaleToWorld(focusX);
                pinY = scaleToWorld(focusY);
                self.showCoordinates();
            } else if (actionCodeCopy == -13) {
                self.zoomIn();
            } else if (actionCodeCopy == -14) {
                self.zoomOut();
            } else if (actionCodeCopy == 1) {
                self.viewX -= 30;
                self.viewY -= 30;
            } else if (actionCodeCopy == 2) {
                self.viewY -= 30;
            } else if (actionCodeCopy == 3) {
                self.viewX += 30;
                self.viewY -= 30;
            } else if (actionCodeCopy == 4) {
                self.viewX -= 30;
            } else if (actionCodeCopy == 6) {
                self.viewX += 30;
            } else if (actionCodeCopy == 7) {
                self.viewX -= 30;
                self.viewY += 30;
            } else if (actionCodeCopy == 8) {
                self.viewY += 30;
            } else if (actionCodeCopy == 9) {
                self.viewX += 30;
                self.viewY += 30;
            } else if (actionCodeCopy == 16) {
                focusX += cursorStep;
            } else if (actionCodeCopy == 14) {
                focusX -= cursorStep;
            } else if (actionCodeCopy == 12) {
                focusY -= cursorStep;
            } else if (actionCodeCopy == 18) {
                focusY += cursorStep;
            } else if (actionCodeCopy == 10) {
                if (mode == 1) {
                    self.zoomIn();
                } else if (mode == 0) {
                    pinX = scaleToWorld(focusX);
                    pinY = scaleToWorld(focusY);
                    self.showCoordinates();
                } else if (mode == -1) {
                    self.zoomOut();
                }
            } else if (actionCodeCopy == 5) {
                if (mode == 1) {
                    self.zoomIn();
                } else if (mode == 0) {
                    // Key 5 in cursor mode cycles the cursor speed instead of acting.
                    ++cursorStep;
                    if (cursorStep == 11) cursorStep = 1;
                } else if (mode == -1) {
                    self.zoomOut();
                }
            } else if (actionCodeCopy == 0) {
                // Key 0 cycles the centre-key mode from 1 to 0 to -1 and back to 1.
                --mode;
                if (mode < -1) {
                    mode = 1;
                }
            }
            // The test is false only for the scroll codes 1 to 4 and 6 to 9. For the rest, a
            // cursor that leaves the screen scrolls it by 30 pixels and jumps to its centre; after
            // a scroll the cursor always returns to the screen centre.
            if ((actionCode <= 0 || actionCode >= 5) && (actionCode <= 5 || actionCode >= 10)) {
                if (focusX < viewX) {
                    self.viewX -= 30;
                    focusX = viewX + canvasWidth / 2;
                }
                if (focusX > viewX + canvasWidth) {
                    self.viewX += 30;
                    focusX = viewX + canvasWidth / 2;
                }
                if (focusY < viewY) {
                    self.viewY -= 30;
                    focusY = viewY + canvasHeight / 2;
                }
                if (focusY > viewY + canvasHeight) {
                    viewY += 30;
                    focusY = viewY + canvasHeight / 2;
                }
            } else {
                focusX = viewX + canvasWidth / 2;
                focusY = viewY + canvasHeight / 2;
            }
        } else if (viewState == 1) {
            // In the compass view the digits turn the offset by 1, 5 or 15 degrees, the cursor
            // keys by 3, and the up and down keys or 2 and 8 by 180.
            int actionCodeCopy = actionCode;
            if (actionCodeCopy == -2) {
                new CoordinateForm("Азимут", "", -1, azimuth, -1, -1, navigator);
            } else if (actionCodeCopy == -1) {
                enterMapMode();
            } else if (actionCodeCopy == 1) {
                ++compassOffset;
            } else if (actionCodeCopy == 3) {
                --compassOffset;
            } else if (actionCodeCopy == 6) {
                compassOffset = compassOffset - 5;
            } else if (actionCodeCopy == 4) {
                compassOffset += 5;
            } else if (actionCodeCopy == 7) {
                compassOffset += 15;
            } else if (actionCodeCopy == 9) {
                compassOffset -= 15;
            } else if (actionCodeCopy == 8 || actionCodeCopy == 2 || actionCodeCopy == 18 || actionCodeCopy == 12) {
                compassOffset += 180;
            } else if (actionCodeCopy == 16) {
                compassOffset -= 3;
            } else if (actionCodeCopy == 14) {
                compassOffset += 3;
            }
            // Normalizing after every key keeps the offset a plain angle however many turns are
            // added.
            compassOffset = GeoUtil.normalizeAngle(compassOffset);
        }
    }

    private void drawGrid(Graphics g) {
        int step = 1;
        g.setColor(0x7fff7f);
        g.setStrokeStyle(Graphics.DOTTED);
        // Lines are one grid step apart at cellSize 1 or 2 and ten steps apart above that; spacing
        // is step*60*zoomLevel/cellSize pixels, for example 120 at cellSize 1 and zoom 2, or 150
        // at cellSize 4 and zoom 1.
        if (AppState.cellSize > 2) step = 10;
        int spacing = step * 60 * zoomLevel / (1 * AppState.cellSize);
        // Vertical lines start at the left edge of the map, and only those inside the screen are
        // drawn.
        for (int x = 0; x < scaleToScreen(34200); x += spacing) {
            if (x >= viewX) {
                int maxXscr = canvasWidth;
                if (x < viewX + maxXscr) {
                    g.drawLine(x - viewX, 0, x - viewX, canvasHeight);
                }
            }
        }
        // Horizontal lines are counted up from the bottom edge of the map, so the grid is anchored
        // there rather than at the top.
        int y = scaleToScreen(15240);
        while (y >= 0) {
            if (y >= viewY) {
                int maxYscr = canvasHeight;
                if (y < viewY + maxYscr) {
                    g.drawLine(0, y - viewY, canvasWidth, y - viewY);
                }
            }
            y -= spacing;
        }
    }

    /**
     * The three fonts differ only in style: plain, bold and italic, all small and proportional.
     */
    private static void useSmallFont(Graphics graphics) {
        Font SMALL = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        graphics.setFont(SMALL);
    }

    private static void useMediumFont(Graphics graphics) {
        Font MEDIUM = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        graphics.setFont(MEDIUM);
    }

    private static void useLargeFont(Graphics graphics) {
        Font LARGE = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL);
        graphics.setFont(LARGE);
    }

    /**
     * Draws a circle of radius size around the centre; the box is 2*size+1 wide so the centre
     * pixel lies in its middle.
     */
    private static void drawRing(Graphics graphics, int centerX, int centerY, int size, int color) {
        int diameter = (size << 1) + 1;
        graphics.setColor(color);
        graphics.drawArc(centerX - size, centerY - size, diameter, diameter, 0, 360);
    }

    private static void fillDisc(Graphics graphics, int centerX, int centerY, int size, int color) {
        int offset = size << 1;
        int offset2 = offset + 1;
        graphics.setColor(color);
        graphics.fillArc(centerX - size, centerY - size, offset2, offset2, 0, 360);
    }

    /**
     * The cos term moves right from the screen centre and the sin term in screenY moves up, so
     * angles grow counterclockwise on screen.
     */
    private int screenX(int angle, int radius) {
        int y3 = trigTable.cos(angle) * radius / 2000;
        return halfWidth + y3;
    }

    private int screenY(int angle, int radius) {
        int s = trigTable.sin(angle) * radius / 2000;
        int o = halfHeight - s;
        return o;
    }

    /**
     * World units to map pixels: zoom 2 and cellSize 1 turn 17100 into 34200, and zoom 1 and
     * cellSize 4 turn it into 4275. Integer division rounds toward zero.
     */
    private static int scaleToScreen(int length) {
        int scaled = zoomLevel * length / AppState.cellSize;
        return scaled;
    }

    /**
     * The inverse of scaleToScreen, multiplying by cellSize and dividing by zoomLevel, so
     * zoomLevel must not be 0; a round trip can lose the remainder.
     */
    private static int scaleToWorld(int length) {
        int invScale = AppState.cellSize;
        int pixels = length;
        pixels *= invScale;
        invScale = pixels / zoomLevel;
        return invScale;
    }

    private void drawRoute(int label, Graphics graphics) {
        int lastX = -1;
        int lastY = -1;
        // At most 99 points are read, stopping at the first null entry.
        for (int pointIndex = 0; pointIndex < 99; ) {
            if (!(AppState.instance.locations[label].points[pointIndex] != null))
                break;
            int currentX = scaleToScreen(AppState.instance.locations[label].points[pointIndex].x);
            int currentY = scaleToScreen(AppState.instance.locations[label].points[pointIndex].y);
            int left = viewX - 60;
            int top = viewY - 60;
            int right = viewX + canvasWidth + 60;
            int bottom = viewY + canvasHeight + 60;
            // The -1 start values skip the first point, so a segment is drawn only from a previous
            // point with positive screen coordinates, and only when one of its ends lies within 60
            // pixels of the screen.
            if ((lastX > 0) && (lastY > 0)) {
                if ((lastX >= left && lastX < right && lastY >= top && lastY < bottom) || (currentX >= left && currentX < right && currentY >= top && currentY < bottom)) {
                    graphics.drawLine(lastX - viewX, lastY - viewY, currentX - viewX, currentY - viewY);
                }
            }
            lastX = currentX;
            lastY = currentY;
            ++pointIndex;
        }
    }

    // Ищет имя ближайшего объекта около курсора и открывает форму координат.
    private void showCoordinates() {
        String location = "";
        int allowance = 0;

        Category[] labels = AppState.instance.locations;

        // The search box around the cursor's world position grows from 0 to 179 units; the first
        // label found is kept, so the result comes from the smallest box that holds a point, with
        // ties going to the earlier category and point.
        while (allowance < 180) {
            int labelIndex = 0;
            // The last two categories, the route ones, are left out of the search.
            while (labelIndex < labels.length - 2) {
                int sampleIndex = 0;
                while (sampleIndex < labels[labelIndex].points.length) {
                    if (labels[labelIndex].points[sampleIndex] != null) {
                        pointX = labels[labelIndex].points[sampleIndex].x;
                        pointY = labels[labelIndex].points[sampleIndex].y;
                        if (pointX >= scaleToWorld(focusX) - allowance && pointY >= scaleToWorld(focusY) - allowance && pointX <= scaleToWorld(focusX) + allowance && pointY <= scaleToWorld(focusY) + allowance && location == "") {
                            location = labels[labelIndex].points[sampleIndex].label;
                            break;
                        }
                    }
                    sampleIndex++;
                }
                labelIndex++;
            }
            allowance++;
        }

        // With no point within 179 units the form gets a fixed no-name text.
        if (location == "") location = "без име";

        // The form receives the latitude from y before the longitude from x; afterwards the view
        // is centred on the cursor.
        new CoordinateForm("Координати", location, -1, -1, scaleToWorld(focusY), scaleToWorld(focusX), navigator);
        viewX = focusX - halfWidth;
        viewY = focusY - halfHeight;
        clampView();
        this.repaint();
    }

    /**
     * Each coordinate becomes four upper-case hex digits, keeping only the lowest four, joined by
     * a dot: 17000 and 7000 give 4268.1B58. The arguments are also stored in lastCellX and
     * lastCellY, so the latest call decides those fields.
     */
    private String formatCoords(int x, int y) {
        lastCellX = x;
        lastCellY = y;
        String xS = "000";
        xS += Integer.toHexString(x);
        xS = xS.substring(xS.length() - 4);
        String yS = "000";
        yS += Integer.toHexString(y);
        yS = yS.substring(yS.length() - 4);
        return (xS + "." + yS).toUpperCase();
    }

    /**
     * Integer division rounds toward zero, so 17999 gives 17000 and -1500 gives -1000.
     */
    private static int floorToThousand(int value) {
        return (value / 1000) * 1000;
    }

    /**
     * Same rounding on a 500 grid: 17450 gives 17000 and 17500 stays 17500.
     */
    private static int floorToFiveHundred(int value) {
        return (value / 500) * 500;
    }
}
