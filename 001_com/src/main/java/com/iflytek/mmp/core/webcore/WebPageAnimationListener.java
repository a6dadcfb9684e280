/*
 * Ends the container's page transitions: when the cover's out animation or a flip finishes, it
 * hides and empties the cover and calls onOutAnimationEnd() in the page; when an in animation
 * finishes, it calls onInAnimationEnd().
 */
package com.iflytek.mmp.core.webcore;

import android.view.View;
import android.view.animation.Animation;

import com.iflytek.common.log.DebugLog;

class WebPageAnimationListener implements Animation.AnimationListener {

   final BrowserContainer container;
    
    WebPageAnimationListener(BrowserContainer container) {
        this.container = container;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // When a flip duration is set, every animation takes this first branch, including the in
        // animations and the flip timer, so onInAnimationEnd() is not sent in that mode.
        if (animation == container.webPageAnimation.commonOutAnimations[0]
                || animation == container.webPageAnimation.commonOutAnimations[1]
                || container.webPageAnimation.flipPageDuration != -1) { //翻页完毕也会在这里执行

            DebugLog.debug(BrowserContainer.tag, "OutAnimationEnd End");

            container.coverLayout.setVisibility(View.GONE);
            container.coverLayout.clearAnimation();
            // Detaches mPageWidget as well; startFlipAnimation re-adds it on the next flip.
            container.coverLayout.removeAllViews();
            //从到别的页面的动画结束了
            container.browserCore.loadJavaScript("onOutAnimationEnd()");
        } else if (animation == container.webPageAnimation.commonInAnimations[0] 
                || animation == container.webPageAnimation.commonInAnimations[1]) {
            
            DebugLog.debug(BrowserContainer.tag, "InAnimationEnd End");
            //从别的页面到这个页面的动画结束了
            container.browserCore.loadJavaScript("onInAnimationEnd()");
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

}
