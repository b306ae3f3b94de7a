/*
 * Shows one help picture scaled to fit the screen width. onCreate reads the screen width from the
 * default display and decodes the raw drawable resource. It then applies a uniform scale so the
 * image is 11/12 of that width while keeping its aspect ratio. Finally it sets the image view's
 * layout size to the scaled bitmap's own size, so the view matches the picture exactly.
 */
package bando.tensionmaster.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import bando.tensionmaster.R;

import java.io.IOException;
import java.io.InputStream;

public class HelpShowActivity extends Activity {
	Context context = null;
	private ImageView pictureView = null;
	Bitmap scaledBitmap;
	Bitmap originalBitmap;

	BitmapDrawable scaledDrawable;

	float scale = 1f;

	Matrix scaleMatrix = new Matrix();

	private float bitmapWidth;

	private float targetWidth;

	int screenWidth = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_help);
		context = this;

		// initial imageView
		pictureView = (ImageView) findViewById(R.id.help_image_view);

		// window manager
		WindowManager windowManager = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE));

		// display metric
		DisplayMetrics metric = new DisplayMetrics();
		// call managed display
		windowManager.getDefaultDisplay().getMetrics(metric);
		// get screen width(x)
		screenWidth = metric.widthPixels;
		// decode bitmap
		int pictureId = R.drawable.help_th;

		// RGB_565 stores two bytes per pixel instead of the four of ARGB_8888, which halves the
		// memory for the decoded picture; any transparency in the image is dropped.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;

		InputStream pictureStream = context.getResources().openRawResource(pictureId);
		originalBitmap = BitmapFactory.decodeStream(pictureStream, null, options);
		try {
			pictureStream.close();
		} catch (IOException e) {
		}

		// The resource must decode to a bitmap; the result of decodeStream is used here without a
		// null check.
		bitmapWidth = originalBitmap.getWidth();

		// The arithmetic is done in int before the assignment to float, so the result is
		// truncated: a width of 1080 gives 11880 / 12 = 990, and 1000 gives 11000 / 12 = 916
		// rather than 916.67.
		targetWidth = 11 * screenWidth / 12;

		// The same factor is used for both axes to keep the aspect ratio: a 1800-pixel-wide
		// picture on a 990 target gives 0.55, so a 1200-pixel height becomes 660.
		scale = targetWidth / bitmapWidth;
		scaleMatrix = new Matrix();

		scaleMatrix.postScale(scale, scale);

		// The whole original is copied through the matrix; passing true turns on filtering, so the
		// downscaled image is smoothed rather than sampled pixel by pixel.
		scaledBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap
				.getWidth(), originalBitmap.getHeight(), scaleMatrix, true);

		scaledDrawable = new BitmapDrawable(scaledBitmap);

		// The view's width and height are set to the scaled bitmap's dimensions, so the layout
		// neither stretches nor crops the picture.
		ViewGroup.LayoutParams pictureParams = pictureView.getLayoutParams();
		pictureParams.height = scaledBitmap.getHeight();
		pictureParams.width = scaledBitmap.getWidth();

		pictureView.setLayoutParams(pictureParams);

		pictureView.setImageDrawable(scaledDrawable);
	}
}
