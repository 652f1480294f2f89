/*
 * Draws a page as a grid of slices that swing onto a tilted half circle, fading the page as the
 * scroll grows. draw() eases the scroll, refills the per-slice angle and offset arrays for a turn
 * of 180 degrees times the signed scroll, sets the paint alpha and then calls the base draw.
 * animateCanvas reads those arrays for one slice at a time. How far each slice leaves its place is
 * scaled by sConstructProgress, which comes from the shared static press and release times.
 * setBitmap fills the arrays once a bitmap exists.
 */
package com.jalvaza.launcher.animation;

import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

public class TornadoAnimation extends BaseAnimation {

    /**
     * Scroll magnitude at which eased progress reaches 1; for example 0.15 eases to 0.5.
     */
    private static final float CIRCLE_PIVOT = 0.3f;
	private Camera mCamera = new Camera();
    private Matrix mMatrix = new Matrix();
    private Matrix mTranslateMatrix = new Matrix();
	/**
	 * Below this alpha the fade is pushed down faster.
	 */
	static final int pivotAlpha = 40;
	/**
	 * Scroll progress, it is between 0 and 1.
	 */
	private float mProgress;
	private float rotX;
	/**
	 * Per-slice arrays indexed columnsNum * row + col; translate holds x, y and z offsets.
	 */
	private float[] rotY = new float[SLICE_PIECE_COUNT];
	private float[][] translate = new float[SLICE_PIECE_COUNT][3];
	
	
	public TornadoAnimation(View walkspaceView,int rowsNum,int columnsNum) {
		super(walkspaceView,rowsNum, columnsNum);
	}

	@Override
	public void draw(Canvas canvas, float scrollProgress) {
		mProgress = Math.abs(scrollProgress);
		mProgress = getFixScrollProgress(mProgress);
		
        // While the press is held (up time -1) the effect ramps from 0 to 1 over 500 ms; after
        // release it stays 1 for 300 ms and then drops, e.g. 450 ms gives 2 - 1.5 = 0.5 and 600 ms
        // or more gives 0.
        long curTime = System.currentTimeMillis();
        if(sActionUpTime == -1){
            if(curTime - sActionDownTime > 500){
                sConstructProgress = 1;
            }else{
                sConstructProgress = (curTime - sActionDownTime) / 500f;
            }
        }else{
            if(curTime - sActionUpTime > 300){
                sConstructProgress = Math.max(2 - (curTime - sActionUpTime) / 300f, 0);
            }else{
                sConstructProgress = 1;
            }
        }


		computeAnimation(180 * scrollProgress);
		
		// Example: scroll 0.9 gives int 25.5 = 25, which is below 40, so 25 - 40 * 0.36 = 10.6,
		// stored as 10.
		int bgIconAlpha = (int) (255.0f * (1 - Math.abs(scrollProgress)));

		if (bgIconAlpha < pivotAlpha) {
			bgIconAlpha = (int) (bgIconAlpha - pivotAlpha
					* Math.abs((4 * scrollProgress/10)));
		}

		if(bgIconAlpha < 0){
			bgIconAlpha = 0;
		}
		mPaint.setAlpha(bgIconAlpha);
		// The base draw gets the eased progress, not the raw signed scroll.
		super.draw(canvas, mProgress);
	}

	@Override
	public void animateCanvas(Canvas canvas, int col, int row) {
		Camera camera = mCamera;
		final Matrix matrix = mMatrix;
	    float centerX = srcRects[row][col].width() / 2 + srcRects[row][col].left;
        float centerY = srcRects[row][col].height() / 2 + srcRects[row][col].top;
       
        // X is taken relative to the slice centre so the slice moves from its own place to its
        // circle point; every offset and angle is multiplied by sConstructProgress, so at 0 the
        // slice is drawn unmoved.
        float curTranslateX = (translate[columnsNum * row + col][0] - centerX)  * sConstructProgress;
        float curTranslateY = translate[columnsNum * row + col][1] * sConstructProgress;
        float curTranslateZ = translate[columnsNum * row + col][2] * sConstructProgress;
        
        camera.save();
        mTranslateMatrix.reset();
        mTranslateMatrix.setTranslate(curTranslateX, curTranslateY);
        camera.translate(0, 0, curTranslateZ);
        camera.rotateY(rotY[columnsNum * row + col] * sConstructProgress);
        camera.rotateX(rotX * sConstructProgress);
        camera.getMatrix(matrix);
        camera.restore();
        // These translations make the camera rotation pivot on the slice centre rather than the
        // canvas origin.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
        // preConcat applies the rotation first and the 2D shift after it.
        mTranslateMatrix.preConcat(matrix);
        canvas.concat(mTranslateMatrix);
	}


	@Override
	public boolean isStackView() {
		return true;
	}

	
	@Override
	public void setBitmap(Bitmap bitmap) {
		super.setBitmap(bitmap);
		// computeAnimation reads the bitmap width, so the arrays can only be filled after a bitmap
		// is set.
		computeAnimation(0);
	}
	
	
    /**
     * Puts each row's slices on a half circle turned by alpha degrees; arrays are indexed
     * columnsNum * row + col.
     */
    private void computeAnimation(float alpha) {

		// Row r sits at radius width / 2.5 * (1 - r / rowsNum); with 4 rows the last row gets a
		// quarter of the first radius.
		float midRadius= mBitmap.getWidth() / 2.5f;
		float incradius = mBitmap.getWidth() /2.5f;
		
		// Each column gets an equal share of 180 degrees; with 4 columns that is 45, so slice
		// centres are at 22.5, 67.5, 112.5 and 157.5.
		float seta = 180.0f / columnsNum;
		
		rotX = -30;
		
		for (int i = 0; i < SLICE_PIECE_COUNT; i++) {
			
			// each new row sits on a smaller circle
			if(i!=0&&i%columnsNum==0){
				midRadius-=incradius/rowsNum;
			}

			// With alpha 0 and 4 columns, column 0 gets rotY -67.5 and an angle of 202.5, whose
			// negative cosine places it left of the bitmap centre.
			rotY[i] = 0 - 90 + (i % columnsNum + 0.5f)*seta - alpha;
			translate[i][0] = (float)(midRadius * cos((i % columnsNum + 0.5f)* seta+180 - alpha) + mBitmap.getWidth()* 0.5f);
			translate[i][1] = 0;
			// Adding midRadius + 100 keeps z at 100 or more while midRadius is positive, since the
			// sine term is at least -midRadius.
			translate[i][2] = (float) (midRadius * sin((i % columnsNum + 0.5f) * seta + 180 - alpha)) + midRadius + 100 ;
		}
	}
    
    private double sin(float f) {
		return Math.sin(Math.toRadians(f));
	}
    
    private double cos(float f) {
		return Math.cos(Math.toRadians(f));
	}
    
    /**
     * Maps magnitude linearly onto 0..1 up to CIRCLE_PIVOT and clamps to 1 beyond it.
     */
    private float getFixScrollProgress(float progress) {
		progress = Math.abs(progress);
		if(progress <= CIRCLE_PIVOT) {
			progress /= CIRCLE_PIVOT;
		}else{
		    progress = 1f;
        }
		return progress;
	}


}
