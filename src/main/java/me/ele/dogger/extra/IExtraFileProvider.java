package me.ele.dogger.extra;

import java.io.File;

/**
 * @Description 用于提供单独文件，供自定义日志中新增的文件类型需要
 *
 */
public interface IExtraFileProvider {

    /**
     * 根据日志文件类别和生成时间，返回自定义日志文件地址
     *
     * @param fileType        自定义日志文件类别
     * @param fileDate        日志文件生成日期
     * @return                返回自定义日志文件地址
     */
    File getDogeExtraFile(String fileType, String fileDate);

}
