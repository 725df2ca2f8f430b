/*
 * Game activity that loads the native "game" library once at class load, registers itself with
 * Utils, HandlerMessage and the UC SDK on creation, and calls HandlerMessage's pause and destroy
 * hooks before the superclass's.
 */
package com.valdazo.fs.uc;

import android.os.Bundle;

import cn.uc.gamesdk.jni.UCGameSdk;

import com.valdazo.core.HandlerMessage;
import com.valdazo.core.Utils;

import org.cocos2dx.lib.Cocos2dxActivity;

public class FSCode extends Cocos2dxActivity {
	static FSCode mFS;
	static{
		System.loadLibrary("game");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.context = this;
		HandlerMessage.context = this;
		HandlerMessage.init(this);
		mFS = this;
		UCGameSdk.setCurrentActivity(this);
		
	}
	@Override

	protected void onPause(){
		HandlerMessage.onPause();
		super.onPause();

	}
	@Override

	protected void onDestroy(){
		HandlerMessage.onDestory();
		super.onDestroy();
		// The UC SDK float button and SDK session are shut down only after the superclass has
		// finished destroying.
		UCGameSdk.destroyFloatButton();
		UCGameSdk.exitSDK();
	}
	
	
	
}
