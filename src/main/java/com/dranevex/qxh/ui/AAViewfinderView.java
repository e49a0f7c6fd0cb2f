/*
 * Draws the barcode scanner overlay on top of the camera preview. Each onDraw reads the framing
 * rect from the CameraManager singleton and gives it the view size. It then darkens everything
 * outside a centred frame, writes tips above and below, and either shows the result bitmap or
 * animates a scan line and reschedules itself. The scanner drives it through the
 * ViewfinderCallback methods.
 */
package com.dranevex.qxh.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dranevex.scan.ViewfinderCallback;
import com.dranevex.scan.camera.CameraManager;
import com.dranevex.qxh.R;
import com.google.zxing.ResultPoint;

import java.util.Collection;
import java.util.HashSet;

public class AAViewfinderView extends View implements ViewfinderCallback {

  /**
   * Vertical offset of the scan line below the inner frame top, in pixels; it advances by 5 each
   * frame and resets to 0 at the frame bottom.
   */
  private int scanLineOffset = 0;

  private Bitmap scanLineBitmap;

  private final int titleTipHeight;
  
  private final int fontSize;
  
  private final String titleTip;
  
  private final String cameraTip;

  private final Paint paint;
  private Bitmap resultBitmap;
  private final int maskColor;
  private final int resultColor;
  private final int textColor;
  private final int frameColor;
  private final int marginMedium;
  private final int actionBarSize;
  
  private Bitmap frameBitmap;  

  /**
   * Filled by addPossibleResultPoint between frames; each scanning frame moves the set to
   * lastResultPoints and starts a fresh one.
   */
  private Collection<ResultPoint> possibleResultPoints;
  private Collection<ResultPoint> lastResultPoints;
  private Point screenResolution;  
  
  public AAViewfinderView(Context context, AttributeSet attrs) {
    super(context, attrs);

    paint = new Paint();
    Resources resources = getResources();
    titleTipHeight = resources.getDimensionPixelSize(R.dimen.aa_scan_title_tip_height);
    fontSize = resources.getDimensionPixelSize(R.dimen.font_medium);
    titleTip = resources.getString(R.string.aa_scan_title_tip);
    cameraTip = resources.getString(R.string.scan_camera_tip);
    marginMedium = resources.getDimensionPixelSize(R.dimen.margin_medium);
    TypedArray array = context.obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});  
    // Theme action bar height in pixels, or 0 when the theme does not define it.
    actionBarSize = (int) array.getDimension(0, 0);
    array.recycle();

    // set inner frame bitmap
    int frameBitmapLength = (int) (context.getResources().getDisplayMetrics().widthPixels * 496 / 720.0);
    // The frame spans 496/720 of the screen width, e.g. 744 px on a 1080-px-wide display, and is
    // scaled by the same factor on both axes so its shape is kept.
    frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.scan_box_bg);
    Matrix matrix = new Matrix();
    float scale = 1.0f*frameBitmapLength / frameBitmap.getWidth();
    matrix.postScale(scale, scale);
    frameBitmap = Bitmap.createBitmap(frameBitmap, 0, 0, frameBitmap.getWidth(), frameBitmap.getHeight(), matrix, true);

    // set scan line bitmap
    scanLineBitmap = BitmapFactory.decodeResource(resources, R.drawable.scan_line);
    matrix = new Matrix();
    scale = 1.0f * frameBitmapLength / scanLineBitmap.getWidth();
    // Only the width is scaled, to match the frame; the line's thickness stays as in the drawable.
    matrix.postScale(scale, 1.0f);
    scanLineBitmap = Bitmap.createBitmap(scanLineBitmap, 0, 0, scanLineBitmap.getWidth(), scanLineBitmap.getHeight(), matrix, true);

    // Initialize these once for performance rather than calling them every time in onDraw().
    textColor = resources.getColor(R.color.white);
    maskColor = resources.getColor(R.color.viewfinder_mask);
    resultColor = resources.getColor(R.color.result_view);
    frameColor = resources.getColor(R.color.viewfinder_frame);
    possibleResultPoints = new HashSet<ResultPoint>(5);
  }

  private void drawTitleTip(Canvas canvas) {
    paint.setColor(textColor);
    paint.setTextSize(fontSize);
    paint.setTextAlign(Paint.Align.CENTER);

    Paint.FontMetrics fontMetrics = paint.getFontMetrics();
    float textHeight = fontMetrics.bottom  - fontMetrics.top;
    // Centres the text in the band below the action bar: actionBarSize 96, titleTipHeight 80,
    // textHeight 40 and bottom 8 give baseline 148, so the glyphs span 116–156 around the band
    // centre 136.
    float textY = actionBarSize + titleTipHeight - (titleTipHeight - textHeight) / 2 - fontMetrics.bottom  ;
    canvas.drawText(titleTip, canvas.getWidth() / 2, textY, paint);
  }

  private void drawCameraTip(Canvas canvas, int frameExternalBottom) {
    paint.setColor(textColor);
    paint.setTextSize(fontSize);
    paint.setTextAlign(Paint.Align.CENTER);

    Paint.FontMetrics fontMetrics = paint.getFontMetrics();
    float textHeight = fontMetrics.bottom  - fontMetrics.top;
    // The baseline sits marginMedium plus half a text height below the given bottom edge.
    float textY = frameExternalBottom + marginMedium + textHeight / 2; 
    canvas.drawText(cameraTip, canvas.getWidth() / 2, textY, paint);
  }

  @Override
  public void drawViewfinder() {
    resultBitmap = null;
    invalidate();
  }

  @Override
  public void drawResultBitmap(Bitmap barcode) {
    resultBitmap = barcode;
    invalidate();
  }

  @Override
  public void addPossibleResultPoint(ResultPoint point) {
    possibleResultPoints.add(point);
  }
  
  @Override
  public void onDraw(Canvas canvas) {
	  Rect scanBoxRect = CameraManager.get().getFramingRect();
	  if (scanBoxRect == null) { // Not ready yet, early exit
		  return;
	  }

	  if (screenResolution == null) {
		  screenResolution = new Point(getWidth(), getHeight());
	  }
	  CameraManager.get().setScreenResolution(screenResolution);

	  int width = canvas.getWidth();
	  int height = canvas.getHeight();

	  // Draw the exterior background (darkened)
	  paint.setColor(resultBitmap != null ? resultColor : maskColor);
	  
	  // The inner frame is centred horizontally in the framing rect and moved down by
	  // titleTipHeight; left 100, width 800 and a 744-px frame give inner left 128 and right 872.
	  int scanBoxInnerLeft = scanBoxRect.left + (scanBoxRect.width() - frameBitmap.getWidth()) / 2;
	  int scanBoxInnerRight = scanBoxInnerLeft + frameBitmap.getWidth();
	  int scanBoxInnerTop = scanBoxRect.top + titleTipHeight;
	  int scanBoxInnerBottom = scanBoxInnerTop + frameBitmap.getHeight();
	  
	  // The four masks tile everything outside the inner frame, and the +1 offsets start the right
	  // and bottom masks one pixel past the frame edges.
	  canvas.drawRect(0, 0, width, scanBoxInnerTop, paint); //top mask
	  canvas.drawRect(0, scanBoxInnerTop, scanBoxInnerLeft, scanBoxInnerBottom + 1, paint); // left-center mask
	  canvas.drawRect(scanBoxInnerRight + 1, scanBoxInnerTop, width, scanBoxInnerBottom + 1, paint); // right-center mask
	  canvas.drawRect(0, scanBoxInnerBottom + 1, width,  height, paint); //bottom mask
	  
	  // The camera tip is placed from the framing rect's bottom, not from the shifted inner frame.
	  drawCameraTip(canvas, scanBoxRect.bottom);
	  drawTitleTip(canvas);
	  
	  if (resultBitmap != null) {
		  // Draw the opaque result bitmap over the scanning rectangle
		  paint.setAlpha(255);
		  // No redraw is scheduled on this path, so the animation stops until drawViewfinder
		  // clears resultBitmap and invalidates.
		  canvas.drawBitmap(resultBitmap, scanBoxRect.left, scanBoxRect.top, paint);
	  } else {

		  // Draw the scan frame and the moving scan line
		  paint.setColor(frameColor);
		  canvas.drawBitmap(frameBitmap, scanBoxInnerLeft, scanBoxInnerTop, paint);
		  
		  // The line wraps once it would start at or below the frame bottom; with a 744-px frame
		  // it is drawn at offsets 0 to 740 in 5-px steps, 149 positions, before it restarts.
		  if (scanLineOffset + scanBoxInnerTop >= scanBoxInnerBottom) {
			  scanLineOffset = 0;
		  }
		  canvas.drawBitmap(scanLineBitmap, scanBoxInnerLeft, scanBoxInnerTop + scanLineOffset, paint);
		  scanLineOffset += 5;

		  if (possibleResultPoints.isEmpty()) {
			  lastResultPoints = null;
		  } else {
			  lastResultPoints = possibleResultPoints;
			  possibleResultPoints = new HashSet<ResultPoint>(5);
		  }

		  // Request another update after the animation interval, repainting only the scan box area.
		  postInvalidateDelayed(10L,
				  scanBoxRect.left,
				  scanBoxRect.top,
				  scanBoxRect.right,
				  scanBoxRect.bottom);
	  }
  }
}
