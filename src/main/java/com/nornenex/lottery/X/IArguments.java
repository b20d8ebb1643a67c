/*
 * Declares a contract for named string arguments, a version name, and creating and fetching a
 * lottery instance.
 */
package com.nornenex.lottery.X;

import com.nornenex.lottery.CommonLottery;

public interface IArguments {
    public String getArgument(String argumentName);
    public void putArgument(String argumentName,String argV);
    public String getVersionName();
    
    public boolean initLotteryInstance(int type,String configName);
    
    public CommonLottery getLotteryInstance();

}
