package app.model;

//礼物统计信息
public class Gift {
    //礼物名称
    public String name;
    //礼物数量
    public int count;
    //礼物积分
    public int amount;

}
