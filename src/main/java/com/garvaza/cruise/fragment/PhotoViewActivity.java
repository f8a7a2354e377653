/*
 * Shows a set of images in a full-screen swipeable pager. onCreate makes a HackyViewPager the
 * whole content view, then initView reads the starting page from the "ID" extra and the image list
 * from the "photos" extra. That extra is either a JSON array of objects with photo_original_path
 * or, when it does not parse as one, a single URI. SamplePagerAdapter builds one PhotoView per
 * page and has ImageLoader fill it with the shared display options.
 */
package com.garvaza.cruise.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.byl.imageselector.photoview.PhotoView;
import com.easemob.helpdeskdemo.ui.BaseActivity;
import com.garvaza.cruise.utils.GarvazaConstans;
import com.garvaza.cruise.widget.HackyViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class PhotoViewActivity extends BaseActivity {

	private ViewPager havkypager;
    
    private ArrayList<String> arrayList;
    private int pagerPosition;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		havkypager = new HackyViewPager(this);
		setContentView(havkypager);
        initView();
	}
    private void initView(){
    	Bundle bundle = this.getIntent().getExtras();
        // Index of the page to open first; setCurrentItem at the end of this method applies it.
        pagerPosition = bundle.getInt("ID");	
        arrayList = new ArrayList<String>();
        try{
        	JSONArray jArray =  new JSONArray(bundle.getString("photos"));
        	for(int i = 0; i < jArray.length(); i++){
        		String ImgUri =  jArray.getJSONObject(i).getString("photo_original_path");
        		arrayList.add(ImgUri);
        	}
        }
        catch (JSONException ex){
        	// Not a JSON array: treat the value as a single image URI
        	String ImgUri = bundle.getString("photos");
        	arrayList.add(ImgUri);
        	ex.printStackTrace();
        }
    	
		SamplePagerAdapter pagerAdapter = new SamplePagerAdapter();
        havkypager.setAdapter(pagerAdapter);
        // Called after setAdapter so the pager already has pages to move to.
        havkypager.setCurrentItem(pagerPosition);
        
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
	class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return arrayList.size();
		}
		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Each page gets a new PhotoView, and that view itself is returned as the page key,
			// which is why isViewFromObject compares by identity and destroyItem casts the key
			// back to View.
			PhotoView photoViewv = new PhotoView(PhotoViewActivity.this);
			ImageLoader.getInstance().displayImage(
					arrayList.get(position),photoViewv,GarvazaConstans.options);
			container.addView(photoViewv);
			return photoViewv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }



    }

}
