/*
 * Fetches a bitmap for one phone number through Utils off the UI thread, then on the UI thread
 * shows it in the given ImageView, or hides that view when no bitmap came back.
 */
package com.ZenlaRo.Automatic.callrecorder.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.ZenlaRo.Automatic.callrecorder.utils.Utils;

public class LoadImageTask extends AsyncTask<Object, Void, Bitmap>{
		
		private ImageView imv;
		private String number;
		private Context context;
		
		public LoadImageTask(Context context, ImageView imv, String number) {
			this.imv = imv;
			this.number = number;
			this.context = context;
		}
		
		@Override
		protected Bitmap doInBackground(Object... params) {
			 // The execute arguments are ignored; the context and number used here come from the
			 // constructor.
			 Bitmap bitmap = Utils.getBitmapByContactNumber(context, number, false);
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			if(result!=null && imv!=null){
				imv.setVisibility(View.VISIBLE);
				imv.setImageBitmap(result);
			}else if(imv!=null){
				// A null bitmap sets the view to GONE so it takes no space, and a null ImageView
				// is skipped in both branches.
				imv.setVisibility(View.GONE);
			}
		}
	}
