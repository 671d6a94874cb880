/*
 * Lets the user crop an image file in place. The path comes from the filePath extra and the file
 * is loaded into a ClipImageLayout. Done writes the clipped bitmap back over the same file as JPEG
 * and returns the path with RESULT_OK. Cancel just finishes without setting a result.
 */
package com.galmetra.bus.common.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galmetra.bus.consumer.R;
import com.galmetra.bus.common.widget.Clip.ClipImageLayout;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class ClipImageActivity extends Activity implements View.OnClickListener
{
	private ClipImageLayout clipLayout;
	private TextView cancelView;
	private TextView doneView;
	private String filePath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip_image);
		clipLayout = (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
		filePath = getIntent().getStringExtra("filePath");
		clipLayout.setZoomImage(Drawable.createFromPath(filePath));
		cancelView = (TextView) findViewById(R.id.cancel);
		cancelView.setOnClickListener(this);
		doneView = (TextView) findViewById(R.id.done);
		doneView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.cancel){
			finish();
		} else if(id == R.id.done){
			Bitmap bitmap = clipLayout.clip();
			try 
		    {
		        // Writes to the path the image was read from, so the clipped image replaces the
		        // original file.
		        FileOutputStream fos = new FileOutputStream(filePath);
		        // 100 is the highest JPEG quality setting.
		        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		    } catch (FileNotFoundException e) {
		        e.printStackTrace();
		    }
			// The result is set even if writing failed and carries the same path the caller passed
			// in.
			Intent intent = new Intent();
			intent.putExtra("filePath", filePath);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
