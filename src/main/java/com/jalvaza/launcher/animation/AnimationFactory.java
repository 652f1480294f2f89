/*
 * Maps a numeric effect flag to a new slice-based page transition, returning a fresh instance on
 * each call. Flags 2 to 9 always cut the view into a single 1x1 piece and ignore the grid
 * arguments, while 10 to 14 use a rowNum by columnsNum grid. Any other flag, including 0, 1 or a
 * negative value, falls through to the default effect.
 */
package com.jalvaza.launcher.animation;

import android.view.View;

public class AnimationFactory {

	public static BaseAnimation getAnimation(int flag, View view, int rowNum, int columnsNum) {
		BaseAnimation an = null;
		switch (flag) {
		case 2:
			an = new CubeAnimation(view, 1, 1);						//立方体
			break;
		case 3:
			an = new FlipAnimation(view, 1, 1);						//翻牌
			break;
		case 4:
			an = new FrontFlipAnimation(view, 1, 1);				//正面翻转
			break;
		case 5:
			an = new PropellerAnimation(view, 1, 1);				//螺旋桨
			break;
		case 6:
			an = new WindmillsAnimation(view, 1, 1);				//风车
			break;
		case 7:
			an = new PushAnimation(view, 1, 1);						//推拉门
            break;
		case 8:
			an = new FoldingAnimation(view, 1, 1);					//折叠
            break;
		case 9:
			an = new NearToAnimation(view, 1, 1);					//拉近
            break;
		case 10:
			an = new GuluAnimation(view, rowNum, columnsNum);		//咕噜
            break;
		case 11:
			an = new ZoomAnimation(view, rowNum, columnsNum); 		//缩放
			break;
		case 12:	
			an = new CylinderAnimation(view, rowNum, columnsNum);	//圆柱
			break;
		case 13:
			an = new BalllAnimation(view,rowNum,columnsNum);		//球体
			break;
		case 14:
			an = new TornadoAnimation(view,rowNum,columnsNum);		//龙卷风
			break;
		default:
			an = new DefaultAnimation(view, 1, 1);					//滑动
			break;
		}
		return an;
	}
}
