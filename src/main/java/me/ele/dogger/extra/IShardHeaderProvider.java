package me.ele.dogger.extra;

/**
 * @Description 提供DogeApi请求中X-Shard header的值
 */
public interface IShardHeaderProvider {

    /**
     * 由使用端决定生成shard的规则
     *
     * @return  返回shard的值
     */
    String getShardHeader();

}
