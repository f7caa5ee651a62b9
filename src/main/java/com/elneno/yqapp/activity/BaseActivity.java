/*
 * Turns the back key into a double-press exit. A first press, or one more than 2000 ms after the
 * last, only shows a hint and records the time. A second press within that window finishes the
 * activities tracked by ExitActivityManger and ends the process.
 */
package com.elneno.yqapp.activity;

import android.view.KeyEvent;
import android.widget.Toast;

import com.elneno.yqapp.widget.AbActivity;
import com.elneno.yqapp.widget.ExitActivityManger;

public class BaseActivity extends AbActivity{
	
	long firstTime = 0l;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {  
	          
	    	long secondTime = System.currentTimeMillis();  
	    	if(secondTime - firstTime > 2000){  
	    	    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();  
	    	    firstTime = secondTime;//更新firstTime  
	    	    return true;  
	    	}else{  
	    		ExitActivityManger.getInstance().finish();
	    		System.exit(0);
	    	}  
	    } 
		return super.onKeyDown(keyCode, event);
	}
}
