/*
 * A task-processing step; chain returns early when isSkip holds.
 */
package me.ele.dogger.controller.chain;

import me.ele.dogger.bean.local.DogeTask;

public interface IDogeChain {

    boolean isSkip(DogeTask dogeTask);
    void chain(DogeTask dogeTask);

}
