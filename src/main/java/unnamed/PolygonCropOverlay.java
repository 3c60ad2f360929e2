/*
 * Crops a bitmap into one collage cell and keeps the matrix that places the bitmap inside that
 * cell's outline. A constructor turns the vertex array into outlinePath, shifted by the cell
 * offset. initialize then builds the paints, snapshots the untouched outline and its bounds, and
 * places the image: a cover fit normally, or a centred fit with a tilt angle in transform mode.
 * insetOutline reshapes the outline according to mode. draw fills the shape into a saved layer and
 * paints the image over it with SRC_IN, so the image shows only inside the shape. zoom, zoomAt and
 * handleAction edit imageMatrix and then pull its scale back within minScale and maxScale, which
 * setScaleLimits and its variants set. drawOverlay draws the framed image with handles and guides
 * in bitmap coordinates.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.NinePatchDrawable;

import com.welmeria.studeos.beautymakeupselfiecam.collagelib.CollageActivity;

public class PolygonCropOverlay {
    private static final String TAG = PolygonCropOverlay.class.getSimpleName();
    /**
     * Fills the outline into the layer in draw as the shape the image is composited against;
     * setCornerEffect and initialize give it rounded corners.
     */
    private Paint edgePaint;
    /**
     * CLEAR paint that erases the cell's untouched base shape from the current layer when draw is
     * called with clear set.
     */
    private Paint clearPaint;
    private Bitmap image;
    private Paint debugPaint;
    int[] gradientColors;
    /**
     * Bounds of the current outline in canvas coordinates. insetOutline recomputes them; fitting,
     * clamping and the mask matrices read them.
     */
    public RectF bounds;
    /**
     * Box of the outline as it was at initialize. It is the same RectF object as insetBaseBounds,
     * and insetOutline writes only into bounds, so both keep the box from before any inset.
     */
    RectF initialBounds;
    /**
     * Copy of the outline taken in initialize. Modes 3 and 5 scale it to get the inset outline,
     * and draw's clear step erases it.
     */
    Path basePath;
    /**
     * Current outline in canvas coordinates, meaning the points plus offsetX/offsetY, with any
     * inset applied.
     */
    Path outlinePath;
    /**
     * Cell vertices in cell-local coordinates, before the offset is added. computeOffsetPoint
     * compares them against 0, boundWidth and boundHeight.
     */
    public PointF[] points;
    /**
     * Maps bitmap pixels to canvas coordinates. Every placement, zoom, move and hit test goes
     * through it.
     */
    public Matrix imageMatrix;
    /**
     * SRC_IN paint: the image keeps only the pixels where the layer already holds the shape's
     * alpha.
     */
    Paint bitmapPaint;

    /**
     * Cross through the bitmap's centre in bitmap coordinates, reaching a fifth of the image size
     * past each edge; drawOverlay draws it after concatenating imageMatrix.
     */
    Path horizontalGuide, verticalGuide;
    int offsetY = 0, offsetX = 0;
    Bitmap topLeftMarker, bottomRightMarker;
    /**
     * Drives the dash width, the marker size and the frame stroke width. updateHandles replaces a
     * value of zero or below with 720.
     */
    int resolution;
    private Bitmap maskBitmap = null;
    /**
     * Contain-fits the mask into the current bounds for the layer in draw.
     */
    private Matrix maskBoundsMatrix = new Matrix();
    /**
     * Contain-fits the mask into initialBounds for draw's clear step.
     */
    Matrix maskInitialMatrix = new Matrix();
    int imageWidth, imageHeight;
    /**
     * Paints the mode 3 mask into the layer, where it acts as the shape for the SRC_IN image.
     */
    Paint overlayPaint;
    Paint strokePaint;
    /**
     * Reused by insetOutline to scale basePath in modes 3 and 5.
     */
    Matrix scaleMatrix;
    /**
     * Outline as a Region, clipped to the integer-truncated bounds. Only initialize builds it.
     */
    public Region hitRegion;
    /**
     * When set, computeOffsetPoint mirrors its result through the vertex wherever the turn at that
     * vertex has a negative cross product.
     */
    boolean reversed = false;


    // 1, 4: offset polygon, 2: inset rectangle, 3: mask bitmap, 5: shape style
    int mode;
    /**
     * Cell size in local coordinates. An edge lying on x=0, y=0, x=boundWidth or y=boundHeight
     * gets twice the offset along that axis when insetting.
     */
    int boundWidth, boundHeight;
    /**
     * The order of steps matters. The outline is built from the raw points and then offset into
     * canvas space. image must be non-null because its size is read here. initialize comes last
     * because it reads outlinePath, the image size, mode (fitImage checks for mode 3) and locked.
     */
    public PolygonCropOverlay(PointF[] points, Bitmap image, int[] gradientColors, int offsetX, int offsetY, boolean transform, int angle, boolean editShape, Bitmap topLeftMarker, Bitmap bottomRightMarker, int resolution, int mode, boolean reversed, int boundWidth, int boundHeight) {
        this.points = points;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.topLeftMarker = topLeftMarker;
        this.bottomRightMarker = bottomRightMarker;
       this.resolution = resolution;
        // locked follows the transform flag. It loosens minScale and tightens maxScale in
        // setScaleLimits, and it turns off translation clamping in handleAction.
        this.locked = transform;
        this.reversed = reversed;
        rebuildOutline(false);
        outlinePath.offset(offsetX, offsetY);
        this.gradientColors = gradientColors;
        this.image = image;
        imageWidth = this.image.getWidth();
        imageHeight = this.image.getHeight();
        this.mode = mode;
        this.boundWidth = boundWidth;
        this.boundHeight = boundHeight;
        initialize(transform, angle, false, 0, 0);
    }

    /**
     * Same setup as the constructor above, but mode is forced to 5 and shape becomes the index
     * into StrokeStyle.styles that draw uses for fill and stroke.
     */
    public PolygonCropOverlay(PointF[] points, Bitmap image, int[] gradientColors, int offsetX, int offsetY, boolean transform, int angle, boolean editShape, Bitmap topLeftMarker, Bitmap bottomRightMarker, int resolution, boolean reversed, int shape, int boundWidth, int boundHeight) {
        this.points = points;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.topLeftMarker = topLeftMarker;
        this.bottomRightMarker = bottomRightMarker;
        this.resolution = resolution;
        this.locked = transform;
        this.reversed = reversed;
        rebuildOutline(false);
        outlinePath.offset(offsetX, offsetY);
        this.gradientColors = gradientColors;
        this.image = image;
        imageWidth = this.image.getWidth();
        imageHeight = this.image.getHeight();
        this.mode = 5;
        shapeIndex = shape;
        this.boundWidth = boundWidth;
        this.boundHeight = boundHeight;
        initialize(transform, angle, false, 0, 0);
    }

    /**
     * Replaces the cell geometry but keeps the image. transformMode is passed as true, so in
     * transform mode adjustPosition keeps the current imageMatrix and only slides it vertically
     * back toward the new cell; otherwise fitImage places the image again. locked and reversed
     * keep their old values.
     */
    public void updatePoints(PointF[] points, int[] gradientColors, int offsetX, int offsetY, boolean transform, int angle, int boundWidth, int boundHeight)    {
        this.points = points;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        rebuildOutline(false);
        outlinePath.offset(offsetX, offsetY);
        this.gradientColors = gradientColors;
        this.boundWidth = boundWidth;
        this.boundHeight = boundHeight;
        initialize(transform, angle, true, boundWidth, boundHeight);
    }

    /**
     * Recycles the image bitmap and drops the mask reference. draw and drawOverlay need a live
     * image afterwards, so setImage must supply one before the next draw.
     */
    public void recycleImage()  {
        if (image != null && !image.isRecycled())    {
            image.recycle();
        }
        if (maskBitmap != null && !maskBitmap.isRecycled())    {
            maskBitmap = null;
        }
    }

    /**
     * Width of the white border around the image in drawOverlay; it also widens the nine-patch
     * frame.
     */
    int borderWidth = 6;
    /**
     * Needs the paints built by initialize, so it only works after construction.
     */
    public void setCornerEffect(CornerPathEffect effect)    {
        edgePaint.setPathEffect(effect);
        clearPaint.setPathEffect(effect);
    }

    /**
     * Returns the smallest Manhattan distance over every ordered pair of vertices, not only
     * adjacent ones, starting from a cap of 1500, and halves it for modes 3, 4 and 5. For example,
     * (0,0), (100,0) and (100,50) give pair distances 100, 150 and 50, so the result is 50, or 25
     * in mode 4. A single vertex returns the cap.
     */
    public float getMinEdgeLength() {
        float min = 1500;
        for (int i = 0; i < points.length; i++) {
            for (int j = 0; j < points.length; j++) {
                if (i == j)
                    continue;
                else {
                    float geomEdgeLength = Math.abs(points[i].x - points[j].x) + Math.abs(points[i].y - points[j].y);
                    if (geomEdgeLength < min)
                        min = geomEdgeLength;
                }
            }
        }

        if (mode == 3 || mode == 4 || mode == 5)
            return min / 2;

        return min;
    }

    boolean locked;
    Paint dashPaint = new Paint();
    public void initialize(boolean transform, int angle, boolean transformMode, int w, int h)    {
        // A fresh RectF each call, so a bounds reference obtained earlier no longer follows the
        // outline.
        bounds = new RectF();
        // basePath and the bounds are captured before the image is placed, because fitImage and
        // fitCenter read bounds and initialBounds.
        basePath = new Path(outlinePath);
        outlinePath.computeBounds(bounds, true);
        // initialBounds is a copy rather than an alias of bounds, so later insets that write into
        // bounds leave it unchanged.
        initialBounds = insetBaseBounds = new RectF(bounds);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(StrokeStyle.strokeWidth);
        strokePaint.setColor(StrokeStyle.strokeColor);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        edgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        edgePaint.setFilterBitmap(true);

        overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlayPaint.setFilterBitmap(true);

        debugPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        debugPaint.setColor(Color.GREEN);
        debugPaint.setStyle(Paint.Style.STROKE);
        debugPaint.setStrokeWidth(10);

        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setFilterBitmap(true);
        if (transform) {
            // Transform mode positions the image with a tilt angle, or keeps and nudges it when
            // re-initialising.
            adjustPosition(angle, transformMode, w, h);
        }
        else   {
            // With keepImageInBounds set this fits to the current bounds, otherwise to
            // initialBounds. The two have equal values at this point, so the choice only matters
            // when setImage calls fitImage later.
            fitImage(!CollageActivity.keepImageInBounds);
        }

        // Rounds the outline's fill corners with a radius of 3; setCornerEffect can replace this
        // afterwards.
        CornerPathEffect pathEffect = new CornerPathEffect(3);
        edgePaint.setPathEffect(pathEffect);

        scaleMatrix = new Matrix();

        hitRegion = new Region();
        hitRegion.setPath(outlinePath, new Region((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom));

        if (transform)  {
            dashPaint.setColor(Color.GRAY);
            dashPaint.setStyle(Paint.Style.STROKE);
            // One 120th of the resolution gives both the dash width and the gap width, so 720
            // gives 6 px dashes. A resolution of zero or below falls back to 5.
            float strokeWidth = resolution/120f;
            if (strokeWidth <= 0) {
                strokeWidth = 5;
            }
            dashPaint.setStrokeWidth(strokeWidth);
            dashPaint.setPathEffect(new DashPathEffect(new float[]{strokeWidth,strokeWidth},0));

            verticalGuide = new Path();
            horizontalGuide = new Path();
            updateGuides();
        }
    }

    /**
     * Uses integer division on the bitmap size. A 1000x500 image gives a vertical line at x=500
     * from y=-100 to 600 and a horizontal line at y=250 from x=-200 to 1200.
     */
    public void updateGuides()  {
        if (verticalGuide == null)   {
            verticalGuide = new Path();
        }
        verticalGuide.reset();
        verticalGuide.moveTo((imageWidth)/2, -imageHeight/5);
        verticalGuide.lineTo((imageWidth)/2, imageHeight*6/5);

        if (horizontalGuide == null)   {
            horizontalGuide = new Path();
        }
        horizontalGuide.reset();
        horizontalGuide.moveTo(-imageWidth/5, imageHeight/2);
        horizontalGuide.lineTo(imageWidth*6/5, imageHeight/2);

    }

    /**
     * When skipPositionAdjust is true the old matrix stays as it is, even if the new bitmap has a
     * different size.
     */
    public void setImage(Bitmap bitmap, boolean skipPositionAdjust)  {
        this.image = bitmap;
        imageWidth = this.image.getWidth();
        imageHeight = this.image.getHeight();
        if (!skipPositionAdjust)    {
            fitImage(!CollageActivity.keepImageInBounds);
        }
    }

    public Bitmap getImage()    {
        return  image;
    }

    /**
     * Cover-fits and centres the image on the chosen box. Example: box 200x100 at (10,20), image
     * 400x400. The scale is max(0.5, 0.25) = 0.5, giving 200x200, so top = 20 - (200-100)/2 = -30
     * and left = 10. Then the mask matrices and the scale limits follow the new scale.
     */
    private void fitImage(boolean init) {
        RectF rect = init ? initialBounds : bounds;
        float scale = computeFitScale(rect);
        float top = (rect.top - (imageHeight*scale-rect.height())/2);
        float left = (rect.left - (imageWidth*scale-rect.width())/2);
        imageMatrix = new Matrix();
        imageMatrix.reset();
        imageMatrix.postScale(scale, scale);

        imageMatrix.postTranslate(left, top);

        if (mode == 3)    {
            updateMaskMatrices();
        }
        setScaleLimits(scale);
    }

    /**
     * Takes the larger of the two ratios, so the scaled image covers the box on both axes and
     * overflows on one.
     */
    private float computeFitScale(RectF rect)   {
        float widthScale = rect.width()/ imageWidth;
        float heightScale = rect.height()/ imageHeight;
        return  (widthScale < heightScale ? heightScale : widthScale);
    }

    /**
     * Cover scale for the current bounds. When the image sits at a quarter turn its width runs
     * along y, so the ratios use swapped image dimensions. Any other angle, such as a 10° tilt, is
     * treated as unrotated.
     */
    private float computeMinFitScale()   {
        float rotation = getRotation(imageMatrix);
        float xScale = 0, yScale = 0;
        if (rotation != 90f && rotation != 270f && rotation != -90f && rotation != -270f)   {
            xScale = bounds.width()/ imageWidth;
            yScale = bounds.height()/ imageHeight;
        }
        else    {
            xScale = bounds.width()/ imageHeight;
            yScale = bounds.height()/ imageWidth;
        }

        return  (xScale < yScale ? yScale : xScale);
    }

    float[] matrixValues = new float[9];
    /**
     * atan2 of MSKEW_X over MSCALE_X gives the negated rotation in degrees, in (-180, 180].
     * Rounding to whole degrees lets the exact ±90 checks in computeMinFitScale match despite
     * float error, and those checks do not depend on the sign.
     */
    float getRotation(Matrix imageMatrix) {
        imageMatrix.getValues(matrixValues);
        double radAngle = Math.atan2(matrixValues[Matrix.MSKEW_X], matrixValues[Matrix.MSCALE_X]);
        double degAngle = radAngle*(180/Math.PI);
        return Math.round(degAngle);
    }


    /**
     * In keep-in-bounds mode this recomputes rotation-aware limits, then pulls the scale and edges
     * back so the image covers bounds. Otherwise it only resets the limits from the cover scale of
     * the current bounds and leaves the matrix unchanged.
     */
    public void fitToBounds() {
        if (CollageActivity.keepImageInBounds)  {
            updateScaleLimits();
            clampScale();
            clampTranslation(false);
        }
        else    {
            setScaleLimits(computeFitScale(bounds));
        }
        return;
    }

    /**
     * Example with scale 0.5. Unlocked in keep mode gives min 0.5 and max 2. Locked gives min 0.25
     * and max 1. Unlocked without keep mode gives min 0.25 and max 2.
     */
    void setScaleLimits(float scale) {
        if (!locked && CollageActivity.keepImageInBounds)   {
            minScale = scale;
        }
        else    {
            minScale = scale / 2f;
        }
        if (locked) {
            maxScale = scale * 2f;
        }
        else    {
            maxScale = scale * 4f;
        }
    }

    /**
     * Sets the minimum to the rotation-aware cover scale and the maximum to four times that,
     * whatever the value of locked.
     */
    void updateScaleLimits()    {
        minScale = computeMinFitScale();
        maxScale = 4f * minScale;
    }

    /**
     * editShape makes an unlocked overlay take the full minimum, as keep mode does. maxScale is
     * left as it is.
     */
    void setMinScale(float minScale, boolean editShape) {
        if (!locked && (CollageActivity.keepImageInBounds || editShape)) {
            this.minScale = minScale;
        } else {
            this.minScale = minScale / 2f;
        }
    }

    /** The mode 3 mask: its opaque pixels are where the image shows. */
    public void setMaskBitmap(Bitmap maskBitmap) {
        this.maskBitmap = maskBitmap;
        updateMaskMatrices();
    }

    /**
     * Contain-fits the mask (smaller ratio) and centres it, unlike the image's cover fit. Example:
     * bounds 200x100 and mask 50x50 give ratios 4 and 2, so the scale is 2 and the mask becomes
     * 100x100, placed at bounds.left+50 and bounds.top. It does nothing until a mask is set.
     */
    private void updateMaskMatrices()   {
        if (maskBitmap != null) {
            int maskW = maskBitmap.getWidth(), maskH = maskBitmap.getHeight();

            float xScale = bounds.width()/maskW;
            float yScale = bounds.height()/maskH;
            xScale = (xScale > yScale)? yScale:xScale;
            float maskTop = (bounds.top - (maskH*xScale-bounds.height())/2);
            float maskLeft = (bounds.left - (maskW*xScale-bounds.width())/2);
            maskBoundsMatrix = new Matrix();
            maskBoundsMatrix.reset();
            maskBoundsMatrix.postScale(xScale, xScale);
            maskBoundsMatrix.postTranslate(maskLeft, maskTop);

            xScale = initialBounds.width()/maskW;
            yScale = initialBounds.height()/maskH;
            xScale = (xScale > yScale)? yScale:xScale;
            maskTop = (initialBounds.top - (maskH*xScale-initialBounds.height())/2);
            maskLeft = (initialBounds.left - (maskW*xScale-initialBounds.width())/2);
            maskInitialMatrix = new Matrix();
            maskInitialMatrix.reset();
            maskInitialMatrix.postScale(xScale, xScale);
            maskInitialMatrix.postTranslate(maskLeft, maskTop);

        }
    }

    /**
     * Mode 4 doubles the polygon offset. Modes 3 and 5 scale basePath about the initial centre by
     * (size - 4·inset)/size, so a 200-wide box with inset 10 gets a factor of 160/200 = 0.8. Every
     * mode then recomputes bounds from the new outline; hitRegion is not rebuilt.
     */
    public void insetOutline(float inset, float hScale, float vScale) {
        if (mode == 1 || mode == 4) {
            float frameInset = inset;
            if (mode == 4) {
                frameInset = 2 * inset;
            }
            buildOutline(points, outlinePath, frameInset);
        } else if (mode == 2) {
            setInsetRect(inset);
        } else {
            float widthFactor = ((initialBounds.width() - 4 * inset) / initialBounds.width());
            float heightFactor = ((initialBounds.height() - 4 * inset) / initialBounds.height());
            scaleMatrix.reset();
            scaleMatrix.setScale(widthFactor, heightFactor, initialBounds.centerX(), initialBounds.centerY());
            basePath.transform(scaleMatrix, outlinePath);
        }

        outlinePath.computeBounds(bounds, true);
        if (mode == 3) {
            updateMaskMatrices();
        }
    }

    /**
     * With clear set and an existing path, the path object is reused, so holders of outlinePath
     * see the change. points needs at least one entry. No offset is applied here; the callers add
     * it afterwards.
     */
    void rebuildOutline(boolean clear) {

        if (clear && outlinePath != null)    {
            outlinePath. reset();
        }
        else   {
            outlinePath = new Path();
        }
        outlinePath.setFillType(Path.FillType.EVEN_ODD);

        outlinePath.moveTo(points[0].x, points[0].y);
        for (int i = 1; i < points.length; i++) {
            outlinePath.lineTo(points[i].x, points[i].y);
        }
        outlinePath.lineTo(points[0].x, points[0].y);
        outlinePath.close();
    }

    /**
     * Each vertex is replaced by the intersection of its two adjacent edges, each moved by offset.
     * The first vertex is computed both to start and to close the path. At least two vertices are
     * needed. The work is done in local coordinates and shifted by offsetX/offsetY at the end, so
     * the border tests see unshifted values.
     */
    void buildOutline(PointF[] vertices, Path path, float offset){
        path.rewind();
        path.setFillType(Path.FillType.EVEN_ODD);
        int n = vertices.length;
        PointF offsetPoint = computeOffsetPoint(vertices[n-1], vertices[0], vertices[1], offset);
        path.moveTo(offsetPoint.x, offsetPoint.y);
        for (int i = 1; i < n; i++) {

                int next = (i+1 == n) ? 0 : i + 1;
            offsetPoint = computeOffsetPoint(vertices[i-1], vertices[i], vertices[next], offset);
            path.lineTo(offsetPoint.x, offsetPoint.y);

        }
        offsetPoint = computeOffsetPoint(vertices[n-1], vertices[0], vertices[1], offset);
        path.lineTo(offsetPoint.x, offsetPoint.y);
        path.close();

        path.offset(offsetX, offsetY);
    }

    /**
     * Shifts the edge curr→next along both unit normals and keeps the copy whose far end lies
     * nearer to prev. It shifts the edge prev→curr the same way, keeping the copy nearer to next,
     * and intersects the two shifted lines. Example: square 50..150 in a 200x200 cell, offset 10,
     * curr (50,50), prev (50,150), next (150,50). The chosen lines are y=60 and x=60, giving
     * (60,60). Consecutive vertices must differ, or a normal length is zero.
     */
    PointF computeOffsetPoint(PointF prev, PointF curr, PointF next, float offset)    {

        // Cross product of the incoming and outgoing edges. Its sign gives the turn direction; in
        // the square example it is 10000.
        float det = (curr.x - prev.x)*(next.y - curr.y)-(next.x - curr.x)*(curr.y - prev.y);
        int sign = 1;
        if (reversed)   {
            sign = (int) Math.signum(det);
        }
        float nextOffsetX = offset, nextOffsetY = offset;
        float currOffsetX = offset, currOffsetY = offset;

        // Edges lying along the cell border get a doubled offset on the axis that border blocks.
        if (next.x == 0 && curr.x == 0) {
            nextOffsetX = 2 * offset;
        }
        if (next.y == 0 && curr.y == 0) {
            nextOffsetY = 2 * offset;
        }
        if (next.x == boundWidth && curr.x == boundWidth) {
            nextOffsetX = 2 * offset;
        }
        if (next.y == boundHeight && curr.y == boundHeight) {
            nextOffsetY = 2 * offset;
        }
        PointF nextNormal1 = new PointF(-(next.y - curr.y), (next.x - curr.x));
        PointF nextNormal2 = new PointF((next.y - curr.y), -(next.x - curr.x));

        float nextLength1 = nextNormal1.length();
        nextNormal1.set(nextNormal1.x/nextLength1, nextNormal1.y/nextLength1);
        PointF nextPoint1A = new PointF(next.x+nextNormal1.x*nextOffsetX,
                next.y+nextNormal1.y*nextOffsetY);
        PointF nextPoint1B = new PointF(curr.x+nextNormal1.x*nextOffsetX,
                curr.y+nextNormal1.y*nextOffsetY);

        float nextLength2 = nextNormal2.length();
        nextNormal2.set(nextNormal2.x/nextLength2, nextNormal2.y/nextLength2);
        PointF nextPoint2A = new PointF(next.x+nextNormal2.x*nextOffsetX,
                next.y+nextNormal2.y*nextOffsetY);
        PointF nextPoint2B = new PointF(curr.x+nextNormal2.x*nextOffsetX,
                curr.y+nextNormal2.y*nextOffsetY);


        PointF point1, point2;

        if ((prev.x-nextPoint1A.x)*(prev.x-nextPoint1A.x)+(prev.y-nextPoint1A.y)*(prev.y-nextPoint1A.y)
                < (prev.x-nextPoint2A.x)*(prev.x-nextPoint2A.x)+(prev.y-nextPoint2A.y)*(prev.y-nextPoint2A.y)) {

            point1 = nextPoint1A;
            point2 = nextPoint1B;
        }
        else    {
            point1 = nextPoint2A;
            point2 = nextPoint2B;
        }

        if (prev.x == 0 && curr.x == 0) {
            currOffsetX = 2 * offset;
        }
        if (prev.y == 0 && curr.y == 0) {
            currOffsetY = 2 * offset;
        }
        if (prev.x == boundWidth && curr.x == boundWidth) {
            currOffsetX = 2 * offset;
        }
        if (prev.y == boundHeight && curr.y == boundHeight) {
            currOffsetY = 2 * offset;
        }
        PointF currNormal1 = new PointF(-(curr.y - prev.y), -(prev.x - curr.x));
        PointF currNormal2 = new PointF((curr.y - prev.y), -(curr.x - prev.x));

        float currLength1 = currNormal1.length();
        currNormal1.set(currNormal1.x/currLength1, currNormal1.y/currLength1);
        PointF currPoint1A = new PointF(curr.x+currNormal1.x*currOffsetX,
                curr.y+currNormal1.y*currOffsetY);
        PointF currPoint1B = new PointF(prev.x+currNormal1.x*currOffsetX,
                prev.y+currNormal1.y*currOffsetY);

        float currLength2 = currNormal2.length();
        currNormal2.set(currNormal2.x/currLength2, currNormal2.y/currLength2);
        PointF currPoint2A = new PointF(curr.x+currNormal2.x*currOffsetX,
                curr.y+currNormal2.y*currOffsetY);
        PointF currPoint2B = new PointF(prev.x+currNormal2.x*currOffsetX,
                prev.y+currNormal2.y*currOffsetY);


        PointF point3, point4;

        if ((next.x-currPoint1A.x)*(next.x-currPoint1A.x)+(next.y-currPoint1A.y)*(next.y-currPoint1A.y)
                < (next.x-currPoint2A.x)*(next.x-currPoint2A.x)+(next.y-currPoint2A.y)*(next.y-currPoint2A.y)) {
            point3 = currPoint1A;
            point4 = currPoint1B;
        }
        else    {
            point3 = currPoint2A;
            point4 = currPoint2B;
        }

        PointF intersectionPoint = intersectLines(point1, point2, point3, point4);
        PointF computed = new PointF();
        computed.set(intersectionPoint);
        // Reflecting through curr moves the offset point to the opposite side of the vertex.
        if (sign < 0 && computed != null) {
            computed.set(2 * curr.x - computed.x, 2 * curr.y - computed.y);
        }
        return computed;
    }

    /**
     * Solves the two lines in the form A·x + B·y + C = 0 by Cramer's rule, using whichever line is
     * not vertical to get y. With y=60 through (150,60),(50,60) and x=60 through (60,50),(60,150),
     * x = -600000/-10000 = 60 and y = 60. Parallel lines make the denominator zero.
     */
    PointF intersectLines(PointF p1, PointF p2, PointF p3, PointF p4)
    {
        float x1 = p1.x, y1 = p1.y, x2 = p2.x, y2 = p2.y;
        float x3 = p3.x, y3 = p3.y, x4 = p4.x, y4 = p4.y;

        float A1 = y1-y2;
        float B1 = x2-x1;
        float detA1 = x1*(y2-y1) + y1*(x1-x2);
        float A2 = y3-y4;
        float B2 = x4-x3;
        float detA2 = x3*(y4-y3) + y3*(x3-x4);

        float x;
        float y;

        x = (detA2*B1-detA1*B2)/(B2*A1-B1*A2);
        if (B1 != 0) {
            y = (-A1 * x - detA1) / B1;
        }
        else {
            y = (-A2 * x - detA2) / B2;
        }

        return new PointF(x, y);
    }
    /**
     * Mode 2: the outline becomes insetBaseBounds, the bounds before any inset, shrunk by offset on each side.
     */
    void setInsetRect(float offset) {
        float top = insetBaseBounds.top;
        float left = insetBaseBounds.left;
        float bottom = insetBaseBounds.bottom;
        float right = insetBaseBounds.right;
        // Example: base (0,0,100,50) with offset 10 becomes (10,10,90,40). An offset larger than
        // half a side inverts the rectangle.
        insetBounds.set(left + offset, top + offset, right - offset, bottom - offset);

        outlinePath.rewind();
        outlinePath.addRect(insetBounds, Path.Direction.CCW);
    }

    /**
     * When clear is set, the base shape is erased from the current layer and the canvas is
     * restored to count, so the caller must have saved to count beforehand. A layer is then opened
     * so SRC_IN composites against this cell's shape only, not against what is already on the
     * canvas. The layer is merged back before the optional outline stroke.
     */
    public void draw(Canvas canvas, int width, int height, int count, boolean clear, boolean clip, boolean stroke) {
        if (clear) {
            if (mode == 5) {
                StrokeStyle style = StrokeStyle.styles[shapeIndex];
                // The initial box inset by padding (2 px) on each side.
                style.drawFill(canvas, initialBounds.width()-2*padding, initialBounds.height()-2*padding, initialBounds.left+padding, initialBounds.top+padding, true);
            } else if (mode == 3) {
                if (maskBitmap != null && !maskBitmap.isRecycled()) {
                    canvas.drawBitmap(maskBitmap, maskInitialMatrix, clearPaint);
                }
            } else {
                canvas.drawPath(basePath, clearPaint);
            }
            canvas.restoreToCount(count);
        }

        // The layer covers the image's axis-aligned footprint. Without clip it is also cut to the
        // canvas size; when the two don't overlap, RectF.intersect leaves the rectangle unchanged.
        drawBounds.set(0, 0, imageWidth, imageHeight);
        imageMatrix.mapRect(drawBounds);
        if (!clip) {
            drawBounds.intersect(0, 0, width, height);
        }
        int layerCount = canvas.saveLayer(drawBounds, null, Canvas.MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        if (mode == 5) {
            StrokeStyle style = StrokeStyle.styles[shapeIndex];
            style.drawFill(canvas, bounds.width(), bounds.height(), bounds.left, bounds.top, false);
        } else if (mode == 3) {
            if (maskBitmap != null && !maskBitmap.isRecycled()) {
                canvas.drawBitmap(maskBitmap, maskBoundsMatrix, overlayPaint);
            }
        } else {
            canvas.drawPath(outlinePath, edgePaint);
        }

        // SRC_IN keeps image pixels only where the shape was just drawn into the layer.
        canvas.drawBitmap(image, imageMatrix, bitmapPaint);

        canvas.restoreToCount(layerCount);

        if (stroke) {
            if (StrokeStyle.strokeWidth > 0) {
                if (mode == 5) {
                    StrokeStyle.styles[shapeIndex].drawStroke(canvas, bounds.width(), bounds.height(), bounds.left, bounds.top, false);
                } else {
                    // The width and colour are read from StrokeStyle on every draw, so changes to
                    // those static values show on the next frame.
                    strokePaint.setStrokeWidth(StrokeStyle.strokeWidth);
                    strokePaint.setColor(StrokeStyle.strokeColor);
                    canvas.drawPath(outlinePath, strokePaint);
                }
            }
        }
    }

    /**
     * Scales about a canvas-space focus point, then clamps the scale about the image centre.
     * Translation is not clamped.
     */
    public void zoomAt(float scaleX, float scaleY, float focusX, float focusY) {
        imageMatrix.postScale(scaleX, scaleY, focusX, focusY);
        clampScale();
    }

    float stepX = 0, stepY = 0;
    float minScale = 1, maxScale = 1;
    public void zoom(float scaleX, float scaleY) {
        // The focus is the image centre in bitmap coordinates, computed with integer division,
        // then mapped to the canvas.
        float focusX = imageWidth / 2, focusY = imageHeight / 2;

        tempPoint[0] = focusX;
        tempPoint[1] = focusY;
        imageMatrix.mapPoints(tempPoint);
        focusX = tempPoint[0];
        focusY = tempPoint[1];
        imageMatrix.postScale(scaleX, scaleY, focusX, focusY);
        clampScale();
    }

    /**
     * Five-percent zoom steps for actions 8 and 9.
     */
    float scaleDownFactor = 0.95f, scaleUpFactor = 1.05f;
    /**
     * Rescales about the image centre to land exactly on the limit. For example, scale 0.2 with a
     * minimum of 0.25 is multiplied by 1.25.
     */
    void clampScale() {
        float scale = getScale();
        PointF center = getCenter();

        if (scale < minScale)   {
            imageMatrix.postScale(minScale/scale, minScale/scale, center.x, center.y);
        }
        if (scale > maxScale)   {
            imageMatrix.postScale(maxScale/scale, maxScale/scale, center.x, center.y);
        }
    }
    RectF tempRect = new RectF();
    /**
     * Skipped unless keep-in-bounds or editMode is set. It shifts the image's mapped box so it
     * covers bounds. If both opposite edges fall short, the right and bottom checks run last and
     * win, so that edge is aligned. Example: box left 30 with bounds left 10 gives dx = -20.
     */
    public void clampTranslation(boolean editMode)    {
        if (!CollageActivity.keepImageInBounds && !editMode)    {
            return;
        }

        tempRect.set(0, 0, imageWidth, imageHeight);
        imageMatrix.mapRect(tempRect);
        float dx = 0, dy = 0;

        if (tempRect.left > bounds.left)    {
            dx = bounds.left - tempRect.left;
        }

        if (tempRect.top > bounds.top)    {
            dy = bounds.top - tempRect.top;
        }

        if (tempRect.right < bounds.right)    {
            dx = bounds.right- tempRect.right;
        }

        if (tempRect.bottom < bounds.bottom)    {
            dy = bounds.bottom - tempRect.bottom;
        }
        imageMatrix.postTranslate(dx, dy);
    }

    /**
     * Resets only the minimum, from the cover scale of the current bounds, then clamps. maxScale
     * keeps its value.
     */
    public void resetScale(boolean editMode)   {
        setMinScale(computeFitScale(bounds), editMode);
        clampScale();
    }

    public void getMatrixValues(float[] values)  {
        imageMatrix.getValues(values);
    }
    /**
     * Shared scratch array for zoom; not safe to use from another thread.
     */
    float[] tempPoint = new float[2];
    // actions: 0 fit center, 1 refit to bounds, 2/3 rotate +90/-90, 4/5 mirror, 6/7 tilt,
    // 8/9 zoom in/out, 10-13 move left/right/up/down
    public int handleAction(int action) {
        // A step of 1% of the image size, computed once and kept after it exceeds half a pixel, so
        // a later setImage leaves it unchanged.
        stepX = (stepX > 0.5f)? stepX : imageWidth / 100f;
        stepY = (stepY > 0.5f)? stepY:imageHeight / 100f;
        PointF center = getCenter();
        if (action == 0) {
            fitCenter();
        } else if (action == 1) {
            fitImage(false);
        } else if (action == 3) {
            imageMatrix.postRotate(-90 , center.x, center.y);
            // In keep mode after a quarter turn, the image is rescaled to the rotation-aware cover
            // scale about its centre.
            if (!locked && CollageActivity.keepImageInBounds)   {
                updateScaleLimits();
                float scale = getScale();
                imageMatrix.postScale(minScale/scale, minScale/scale, center.x, center.y);
            }
        } else if (action == 2) {
            imageMatrix.postRotate(+90, center.x, center.y);
            if (!locked && CollageActivity.keepImageInBounds)   {
                updateScaleLimits();
                float scale = getScale();
                imageMatrix.postScale(minScale/scale, minScale/scale, center.x, center.y);
            }
        } else if (action == 4) {
            imageMatrix.postScale(-1, 1, center.x, center.y);
        } else if (action == 5) {
            imageMatrix.postScale(1, -1, center.x, center.y);
        } else if (action == 6) {
            imageMatrix.postRotate(-10, center.x, center.y);
        } else if (action == 7) {
            imageMatrix.postRotate(+10, center.x, center.y);
        } else if (action == 8) {
            //check for maxScale and return 1 if max reached
            float scale = getScale();
            // Returns 1 without zooming once the limit is reached. A step from just below the
            // limit can overshoot, and clampScale pulls it back.
            if (scale >= maxScale)    {
                return 1;
            }
            imageMatrix.postScale(scaleUpFactor, scaleUpFactor, center.x, center.y);
        } else if (action == 9) {
            //check for minScale and return 2 if min reached
            float scale = getScale();
            if (scale <= minScale)    {
                return 2;
            }
            imageMatrix.postScale(scaleDownFactor, scaleDownFactor, center.x, center.y);
        } else if (action == 10) {
            //check for right edge boundary and return 3 if reached
            tempRect.set(0, 0, imageWidth, imageHeight);
            imageMatrix.mapRect(tempRect);

            // Moving left is refused with code 3 when the right edge already meets bounds. Actions
            // 11 to 13 follow the same pattern with codes 4 to 6.
            if (tempRect.right <= bounds.right && !locked && CollageActivity.keepImageInBounds) {
                return 3;
            }

            imageMatrix.postTranslate(-stepX, 0);
        } else if (action == 11) {
            //check for left edge boundary and return 4 if reached
            tempRect.set(0, 0, imageWidth, imageHeight);
            imageMatrix.mapRect(tempRect);

            if (tempRect.left >= bounds.left && !locked && CollageActivity.keepImageInBounds)   {
                return 4;
            }

            imageMatrix.postTranslate(stepX, 0);
        } else if (action == 12) {
            //check for lower limit and return 5 if reached
            tempRect.set(0, 0, imageWidth, imageHeight);
            imageMatrix.mapRect(tempRect);

            if (tempRect.bottom <= bounds.bottom && !locked && CollageActivity.keepImageInBounds)   {
                return 5;
            }

            imageMatrix.postTranslate(0, -stepY);
        } else if (action == 13) {
            //check for upper limit and return 6 if reached
            tempRect.set(0, 0, imageWidth, imageHeight);
            imageMatrix.mapRect(tempRect);

            if (tempRect.top >= bounds.top && !locked && CollageActivity.keepImageInBounds)   {
                return 6;
            }
            imageMatrix.postTranslate(0, stepY);
        }
        // Every action that does not return early is clamped, including unknown codes, which then
        // return 0.
        clampScale();
        if (!locked)    {
            clampTranslation(false);
        }

        return 0;
    }

    PointF center = new PointF();
    float[] centerPoint = new float[2];
    /**
     * Returns the shared center object, overwritten by each call, so callers must copy it if they
     * keep it across calls.
     */
    PointF getCenter()  {
        if (center == null) {
            center = new PointF();
        }
        if (centerPoint == null)    {
            centerPoint = new float[2];
        }

        centerPoint[0] = imageWidth / 2f;
        centerPoint[1] = imageHeight / 2f;
        imageMatrix.mapPoints(centerPoint);
        center.set(centerPoint[0], centerPoint[1]);
        return center;
    }


    /**
     * Contain-fits and centres the image. Example: bounds 200x100 and image 400x400 give scale
     * 0.25, a 100x100 image, left = bounds.left+50 and top = bounds.top. Locked overlays multiply
     * the scale by ScaleFactors.factor.
     */
    void fitCenter() {
        float scale = Math.min(bounds.width()/ imageWidth, bounds.height()/ imageHeight);
        if (locked) {
            scale *= ScaleFactors.factor;
        }

        float top = bounds.top + (bounds.height()-imageHeight*scale)/2;
        float left = bounds.left + (bounds.width()-imageWidth*scale)/2;
        imageMatrix.reset();
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate(left, top);
    }


    /**
     * With init set, this keeps the matrix. If no mapped image corner lies inside the cell box, it
     * finds the corner nearest the top edge (when the first corner is above the box) or the bottom
     * edge, and slides the image vertically so that corner sits 120 px inside. Otherwise it fits
     * the image, sets the limits, sizes the handles and stroke by 1/scale so they stay constant on
     * screen, and tilts by JITTER_ANGLES[rotateAngle].
     */
    private void adjustPosition(int rotateAngle, boolean init, int fixedWidth, int fixedHeight) {
        if (init) {
            float[] points = new float[]{0,0,imageWidth,0,imageWidth ,imageHeight,0,imageHeight};
            imageMatrix.mapPoints(points);
            RectF box = new RectF(offsetX, offsetY, offsetX + fixedWidth, offsetY + fixedHeight);
            boolean anyCornerInside = (box.contains(points[0],points[1])
                    || box.contains(points[2], points[3])
                    || box.contains(points[4], points[5])
                    || box.contains(points[6], points[7]));
            if (!anyCornerInside) {
                float minDistance = 0;
                int index = 0;

                PointF corner1 = new PointF(offsetX, offsetY);
                PointF corner2 = new PointF(offsetX + fixedWidth, offsetY);
                PointF imageCorner = new PointF();
                if (points[1] < offsetY) {
                    imageCorner.set(points[0], points[1]);
                    float[] distances = new float[4];
                    distances[0] = distanceToLine(corner1, corner2, imageCorner);
                    imageCorner.set(points[2], points[3]);
                    distances[1] = distanceToLine(corner1, corner2, imageCorner);
                    imageCorner.set(points[4], points[5]);
                    distances[2] = distanceToLine(corner1, corner2, imageCorner);
                    imageCorner.set(points[6], points[7]);
                    distances[3] = distanceToLine(corner1, corner2, imageCorner);

                    minDistance = distances[0];
                    index = 0;
                    for (int i = 1; i < 4; i++) {
                        if (distances[i] < minDistance) {
                            minDistance = distances[i];
                            index = i;
                        }
                    }
                    imageMatrix.postTranslate(0, offsetY + 120 - points[2 * index + 1]);
                } else {
                    corner1.set(offsetX, offsetY + fixedHeight);
                    corner2.set(offsetX + fixedWidth, offsetY + fixedHeight);
                    float[] distances = new float[4];
                    imageCorner.set(points[0], points[1]);
                    distances[0] = distanceToLine(corner1, corner2, imageCorner);
                    imageCorner.set(points[2], points[3]);
                    distances[1] = distanceToLine(corner1, corner2, imageCorner);
                    imageCorner.set(points[4], points[5]);
                    distances[2] = distanceToLine(corner1, corner2, imageCorner);
                    imageCorner.set(points[6], points[7]);
                    distances[3] = distanceToLine(corner1, corner2, imageCorner);

                    minDistance = distances[0];
                    index = 0;
                    for (int i = 1; i < 4; i++) {
                        if (distances[i] < minDistance) {
                            minDistance = distances[i];
                            index = i;
                        }
                    }
                    imageMatrix.postTranslate(0, offsetY + fixedHeight - 120 - points[2 * index + 1]);
                }

            }
        } else {
            imageMatrix = new Matrix();
            fitCenter();

            float scale = getScale();
            setScaleLimits(scale);
            scaledStrokeWidth = strokeWidth * (1 / scale);
            handleSize = defaultHandleSize * (1 / scale);
            // rotateAngle must be 0 to 8. The tilt pivots on the centre of bounds.
            imageMatrix.postRotate(JITTER_ANGLES[rotateAngle], bounds.left + bounds.width() / 2,
                    bounds.top + bounds.height() / 2);
            // handleBounds is created only in this branch; drawOverlay and applyFrameDrawable
            // depend on it.
            handleBounds = new RectF(-handleSize, -handleSize, imageWidth + handleSize,
                    imageHeight + handleSize);

            framePaint.setColor(0xFFEC4F4F);
            framePaint.setFilterBitmap(true);
            framePaint.setStyle(Paint.Style.STROKE);
            framePaint.setStrokeWidth(scaledStrokeWidth);

            whiteStrokePaint.setColor(Color.WHITE);
            whiteStrokePaint.setStyle(Paint.Style.STROKE);
            whiteStrokePaint.setStrokeWidth(borderWidth);
            whiteStrokePaint.setAntiAlias(true);
        }
    }

    /**
     * Twice the triangle area divided by the base length gives the perpendicular distance to the
     * infinite line. Line (0,0)-(10,0) and point (3,4) give 40/10 = 4. The two line points must
     * differ.
     */
    public float distanceToLine(PointF point, PointF point1, PointF basePoint) {
        float area2 = Math.abs((basePoint.x-point.x)*(point1.y-point.y) - (basePoint.y-point.y)*(point1.x-point.x));
        float distance = (float)Math.sqrt(((point.x - point1.x)*(point.x - point1.x) + (point.y - point1.y)*(point.y - point1.y)));
        return area2/distance;
    }

    static final int[] JITTER_ANGLES = {13, -13, -7, -12, 11, 8, -9, 10, 9};
    /**
     * Maps the canvas point back into bitmap space, so the test still holds for a rotated or
     * mirrored image. Edges count as inside. If the matrix is not invertible, invert leaves the
     * reset identity in place.
     */
    public boolean containsPoint(float x, float y) {
        mappedPoint[0] = x;
        mappedPoint[1] = y;
        inverseMatrix.reset();
        imageMatrix.invert(inverseMatrix);
        inverseMatrix.mapPoints(mappedPoint, mappedPoint);

        return !(mappedPoint[0] < 0 || mappedPoint[0] > imageWidth
                || mappedPoint[1] < 0 || mappedPoint[1] > imageHeight);
    }

    Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint whiteStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    float[] mappedPoint = new float[2];
    Matrix inverseMatrix = new Matrix();

    /**
     * Handle size in bitmap units, before dividing by the image scale.
     */
    final float defaultHandleSize = 25;
    final float maxHandleSize = 60;
    NinePatchDrawable frameDrawable;
    float handleSize = defaultHandleSize, strokeWidth = 8f, scaledStrokeWidth = strokeWidth;
    float[] scratchValues = new float[9];
    Matrix topLeftHandleMatrix, bottomRightHandleMatrix;

    /**
     * Works in bitmap coordinates after concat, so the frame, handles and guides follow the
     * rotation and scale. The nine-patch extends framePadding+borderWidth (22 px) past each edge.
     * setFrameDrawable must have been called and handleBounds must exist, and in transform mode
     * topLeftMarker must be non-null for updateHandles.
     */
    public void drawOverlay(Canvas canvas, int width, int height, boolean transform, boolean editMode) {
        handleBounds.set(-handleSize, -handleSize, imageWidth + handleSize,
                imageHeight + handleSize);

        canvas.save();
        canvas.concat(imageMatrix);

        frameDrawable.setBounds(-framePadding - borderWidth, -framePadding - borderWidth,
                imageWidth + framePadding + borderWidth, imageHeight + framePadding + borderWidth);
        frameDrawable.draw(canvas);

        if (image != null && !image.isRecycled()) {
            canvas.drawBitmap(image, 0, 0, imagePaint);
        }
        if (transform) {

            // Dividing by the image scale keeps the frame line the same width on screen at any
            // zoom.
            scaledStrokeWidth = strokeWidth * (1 / getScale());
            framePaint.setStrokeWidth(scaledStrokeWidth);
            canvas.drawRect(handleBounds, framePaint);
            updateHandles();
            if (topLeftMarker != null && !topLeftMarker.isRecycled()) {
                canvas.drawBitmap(topLeftMarker, topLeftHandleMatrix, framePaint);
            }

            if (bottomRightMarker != null && !bottomRightMarker.isRecycled()) {
                canvas.drawBitmap(bottomRightMarker, bottomRightHandleMatrix, framePaint);
            }

            if (editMode)   {
                canvas.drawPath(verticalGuide, dashPaint);
                canvas.drawPath(horizontalGuide, dashPaint);

            }

        }
        // The border straddles the image edge by half of borderWidth (integer 3 for a width of 6).
        canvas.drawRect(-borderWidth/2, -borderWidth/2, imageWidth+borderWidth/2, imageHeight+borderWidth/2, whiteStrokePaint);
        canvas.restore();
    }

    int framePadding = 16;
    float markerSize = 0;
    /**
     * Scale s = resolution/10 divided by the marker width; 720 with a 48 px marker gives 1.5, a 72
     * px marker and markerSize ≈ 51.4. Each marker is centred on a handleBounds corner, then
     * shrunk by 1/imageScale about that corner so its screen size ignores zoom. The markerWidth
     * cache comes from topLeftMarker on the first call.
     */
    void updateHandles() {
        if (topLeftHandleMatrix == null) {
            topLeftHandleMatrix = new Matrix();
        }
        if (bottomRightHandleMatrix == null) {
            bottomRightHandleMatrix = new Matrix();
        }
        topLeftHandleMatrix.reset();
        bottomRightHandleMatrix.reset();
        if (markerWidth == 0)   {
            markerWidth = topLeftMarker.getWidth();
        }

        if (resolution <= 0) {
            resolution = 720;
        }

        float s = (resolution / 20f) * 2 / markerWidth;
        markerSize = markerWidth*s/1.4f;
        topLeftHandleMatrix.postScale(s, s);
        topLeftHandleMatrix.postTranslate(-handleSize-(markerWidth*s)/2, -handleSize -(markerWidth*s)/2);

        bottomRightHandleMatrix.postScale(s, s);
        bottomRightHandleMatrix.postTranslate(imageWidth+handleSize-(markerWidth*s)/2, imageHeight+handleSize- (s * markerWidth)/2);

        float imageScale = getScale();
        bottomRightHandleMatrix.postScale(1 / imageScale, 1 / imageScale, handleBounds.right, handleBounds.bottom);
        topLeftHandleMatrix.postScale(1 / imageScale, 1 / imageScale, handleBounds.left, handleBounds.top);

        if (resolution > 0)   {
            // Sets strokeWidth for the next frame; drawOverlay has already used the old value for
            // this one.
            strokeWidth = resolution / 120f;
        }
    }

    int markerWidth = 0;
    public void setFrameDrawable(NinePatchDrawable frameDrawable) {
        applyFrameDrawable(frameDrawable);
    }

    /**
     * Stores the drawable that drawOverlay stretches around the image. handleBounds must already
     * exist here.
     */
    public void applyFrameDrawable(NinePatchDrawable frameDrawable) {
        this.frameDrawable = frameDrawable;
        Rect frameRect = new Rect();
        handleBounds.round(frameRect);
    }

    /**
     * Index 0 is MSCALE_X and index 3 is MSKEW_Y. For scale s rotated by θ they hold s·cosθ and
     * s·sinθ, so the root of their squares is s at any angle: scale 2 rotated 90° gives 0 and 2,
     * so 2. A zero result becomes 1 because callers divide by it.
     */
    float getScale() {
        imageMatrix.getValues(scratchValues);
        float scaleX = scratchValues[0];
        float scaleY = scratchValues[3];
        float scale = (float) Math.sqrt(scaleX * scaleX + scaleY * scaleY);
        return (scale <= 0) ? 1 : scale;
    }
    /**
     * The image rectangle grown by handleSize on each side in bitmap coordinates; the markers are
     * centred on its corners.
     */
    RectF handleBounds;

    int padding = 2;
    public RectF drawBounds = new RectF();

    /**
     * -1 until the mode 5 constructor sets it. draw in mode 5 needs it to be a valid index into
     * StrokeStyle.styles.
     */
    int shapeIndex = -1;
    RectF insetBaseBounds;
    /**
     * Reused by setInsetRect so each inset does not allocate a new RectF.
     */
    RectF insetBounds = new RectF();
}
