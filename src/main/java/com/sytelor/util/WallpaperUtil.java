/*
 * Builds wallpaper bitmaps twice the display width from one background image, using the Activity's
 * window manager for every display query. combinHImageS2B stretches the whole image across the
 * double-width canvas. combinHImage instead lays three slices side by side so the picture wraps
 * around. isNormalScreen and isLargeScreen classify the display against 320x480 and 480x800 in
 * either orientation, and ScaleBitmap does the stretching into RGB_565.
 */
package com.sytelor.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

public class WallpaperUtil {
    private Activity activity;
    
    public static final int NORMAL_SCREEN_WIDTH = 320;
    public static final int NORMAL_SCREEN_HEIGHT = 480;
    public static final int LARGE_SCREEN_WIDTH = 480;
    public static final int LARGE_SCREEN_HEIGHT = 800;
    
    public WallpaperUtil(Activity activity){
    	this.activity = activity;
    } 
    
    /**
     * The canvas is twice the chosen width by the screen height, filled black, with the background
     * stretched over all of it. A 480x800 display gives 960x800; on a display that is not normal,
     * the width becomes 240, giving 480 wide.
     */
    public Bitmap combinHImageS2B(Bitmap bmBackground) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		int iScreenWidth = display.getWidth();
		int iScreenHeight = display.getHeight();
		float fXWidth = iScreenWidth;
		float fYHeight = iScreenHeight;
		if (!isNormalScreen()) {
			fXWidth = 240;
			fYHeight = 320;
		}
		int ivWidth = 2 * (int) fXWidth;
		
		Log.v("ming", "ivWidth = " + ivWidth);

		Log.v("ming", "iScreenHeight = " + iScreenHeight);

		Bitmap bitmaps = Bitmap.createBitmap(ivWidth, iScreenHeight, Bitmap.Config.RGB_565);
		Canvas cvs = new Canvas(bitmaps);
		cvs.drawColor(Color.BLACK);

		bmBackground = ScaleBitmap(bmBackground, ivWidth, iScreenHeight);
		cvs.drawBitmap(bmBackground, 0, 0, null);

		cvs.save(Canvas.ALL_SAVE_FLAG);
		cvs.restore();

		return bitmaps;
	}
    
	/**
	 * False only when both sides fall below 320x480 in either orientation: 240x320 gives false,
	 * 320x480 gives true.
	 */
	public boolean isNormalScreen()
	{
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int iScreenWidth = displayMetrics.widthPixels;
		int iScreenHeight = displayMetrics.heightPixels;
		if (((iScreenWidth < NORMAL_SCREEN_WIDTH) && (iScreenHeight < NORMAL_SCREEN_HEIGHT)) || 
				((iScreenWidth < NORMAL_SCREEN_HEIGHT) && (iScreenHeight < NORMAL_SCREEN_WIDTH)))
		{

			return false;
		}
		return true;
	}
    
    /**
     * Images 800 px tall or more are returned unchanged. Smaller ones are drawn on a white canvas
     * of twice the screen width, with fLeft equal to half the spare width.
     */
    public Bitmap combinHImage(Bitmap bmBackground)
	{
		WindowManager wm = activity.getWindowManager();
		Display display = wm.getDefaultDisplay();
		int iScreenWidth = display.getWidth();
		int iScreenHeight = display.getHeight();
		int iImgHeight = bmBackground.getHeight();
		Bitmap bitmaps = null;
		
		if (iImgHeight < LARGE_SCREEN_HEIGHT)
		{
			float fXWidth = iScreenWidth;
			float fYHeight = iScreenHeight;
			int ivWidth = 2 * (int)fXWidth;

			bitmaps = Bitmap.createBitmap(ivWidth, iScreenHeight, Bitmap.Config.RGB_565);
			Canvas cvs = new Canvas(bitmaps);
			cvs.drawColor(Color.WHITE);
			if (isLargeScreen())
	        {
				// Example at 480x800: canvas 960 wide, fLeft 240. The image's right 240 px go to
				// 0–240, the whole image to 240–720, and its left 240 px to 720–960.
				float fLeft = (ivWidth - fXWidth)/2.0f;
				//直接拉伸,否则一些情况放不下的
				bmBackground = ScaleBitmap(bmBackground, iScreenWidth, iScreenHeight);
				
			  	Rect rtSrc = new Rect((int)(bmBackground.getWidth() - Math.round(fLeft)), 0, iScreenWidth, iScreenHeight);
			  	RectF rtDst = new RectF(0, (iScreenHeight - fYHeight)/2.0f, Math.round(fLeft), (iScreenHeight - fYHeight)/2.0f+fYHeight);
	    		cvs.drawBitmap(bmBackground, rtSrc, rtDst, null);
	    		
	    		rtSrc.left = 0;
	    		rtDst.left = fLeft;
	    		rtDst.right = fLeft + fXWidth;
	    		cvs.drawBitmap(bmBackground, rtSrc, rtDst, null);
	    		
	    		rtSrc.right = Math.round(fLeft);
	    		rtDst.left = ivWidth - fLeft;
	    		rtDst.right =ivWidth;
	    		cvs.drawBitmap(bmBackground, rtSrc, rtDst, null);
	        }
	        else
	        {
	        	// Here the image is not stretched first. Slices use its own size and are centred
	        	// vertically; on a small display they are drawn 240x320.
	        	fXWidth = iScreenWidth;
				fYHeight = iScreenHeight;
	        	if (!isNormalScreen())
	        	{
	        		fXWidth = 240;
					fYHeight = 320;
	        	}
				float fLeft = (ivWidth - fXWidth)/2.0f;
			  	Rect rtSrc = new Rect((bmBackground.getWidth() - Math.round(fLeft)), 0, bmBackground.getWidth(), bmBackground.getHeight());
			  	RectF rtDst = new RectF(0, (iScreenHeight - fYHeight)/2.0f, Math.round(fLeft), (iScreenHeight - fYHeight)/2.0f+fYHeight);
	    		cvs.drawBitmap(bmBackground, rtSrc, rtDst, null);
	    		
	    		rtSrc.left = 0;
	    		rtDst.left = fLeft;
	    		rtDst.right = fLeft + fXWidth;
	    		cvs.drawBitmap(bmBackground, rtSrc, rtDst, null);
	    		
	    		rtSrc.right = Math.round(fLeft);
	    		rtDst.left = ivWidth - fLeft;
	    		rtDst.right =ivWidth;
	    		cvs.drawBitmap(bmBackground, rtSrc, rtDst, null);
	        }
	        
			cvs.save(Canvas.ALL_SAVE_FLAG);
	        cvs.restore();
	        // The composed canvas replaces the input as the return value.
	        bmBackground = bitmaps;
		}
		
		return bmBackground;
	}
    
    /**
     * Stretches the whole source to exactly iWidth×iHeight, ignoring aspect ratio; RGB_565 has no
     * alpha.
     */
    public Bitmap ScaleBitmap(Bitmap bmSrc, int iWidth, int iHeight) {
		Bitmap bmScale = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.RGB_565);
		Canvas cvs = new Canvas(bmScale);
		Rect rtSrc = new Rect(0, 0, bmSrc.getWidth(), bmSrc.getHeight());
		Rect rtDst = new Rect(0, 0, iWidth, iHeight);

		cvs.drawBitmap(bmSrc, rtSrc, rtDst, null);
		cvs.save(Canvas.ALL_SAVE_FLAG);
		cvs.restore();
		return bmScale;
	}
    
    /**
     * Same test as isNormalScreen against 480x800: 480x800 gives true, 320x480 gives false.
     */
    public boolean isLargeScreen()
	{

		Display display = activity.getWindowManager().getDefaultDisplay();
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		int iScreenWidth = displayMetrics.widthPixels;
		int iScreenHeight = displayMetrics.heightPixels;
		if (((iScreenWidth < LARGE_SCREEN_WIDTH) && (iScreenHeight < LARGE_SCREEN_HEIGHT)) || 
				((iScreenWidth < LARGE_SCREEN_HEIGHT) && (iScreenHeight < LARGE_SCREEN_WIDTH)))
		{

			return false;
		}
		return true;
	}
}
