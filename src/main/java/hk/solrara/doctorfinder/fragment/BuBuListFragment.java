/*
 * List-fragment counterpart of BuBuFragment's helpers: it casts the host to BuBuActivity or
 * HomeActivity and loads drawables from resources.
 */
package hk.solrara.doctorfinder.fragment;

import android.graphics.drawable.Drawable;

import hk.solrara.doctorfinder.BuBuActivity;
import hk.solrara.doctorfinder.HomeActivity;

import org.holoeverywhere.app.ListFragment;

public class BuBuListFragment extends ListFragment{

	public BuBuActivity bubu(){
		return (BuBuActivity) getActivity();
	}
	
	public HomeActivity bubuHome(){
		return (HomeActivity) getActivity();
	}
	
	public Drawable getDrawable(int id){
		return getResources().getDrawable(id);
	}
	
}
