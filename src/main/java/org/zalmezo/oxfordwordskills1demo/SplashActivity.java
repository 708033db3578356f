package org.zalmezo.oxfordwordskills1demo;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;

public class SplashActivity extends AppCompatActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		try{
			// A missing or unreadable image leaves the layout's own image.
			InputStream image = getAssets().open("Classroom/cls.png");
			Drawable drawable = Drawable.createFromStream(image,null);
			image.close();
			((ImageView)findViewById(R.id.splash_image)).setImageDrawable(drawable);
		}catch(Exception ex){
		}
		// Waits 1.5 s off the UI thread, then opens the main screen unless the splash was closed
		// meanwhile, as by back. An interrupted sleep still proceeds.
		new Thread() {
			public void run() {
				try {
					sleep(1500);
				} catch (Exception e) {
				}
				if (SplashActivity.this.isFinishing()) return;
				Intent intent = new Intent(SplashActivity.this,MainActivity.class);
				startActivity(intent);
				SplashActivity.this.finish();
			}
		}.start();
	}
}
