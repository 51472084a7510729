package com.lorvalin.app.fragment;

/** The picture row under the flash sale (seckill/pictures, action 8). */
class SeckillTask extends SixtyRequestTask {

	SeckillTask(SixtySecondFragment fragment) {
		// Action 8 marks the answer as the picture row's.
		super(fragment, "seckill/pictures", 8);
	}
}
