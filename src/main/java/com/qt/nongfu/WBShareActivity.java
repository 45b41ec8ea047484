package com.qt.nongfu;

import com.umeng.socialize.media.WBShareCallBackActivity;

/*
* Weibo
*/
public class WBShareActivity extends WBShareCallBackActivity{
}
