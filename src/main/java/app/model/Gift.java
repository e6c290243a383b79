package app.model;

//留言表单字段
public class Gift {
    //字段标题
    public String title;
    //是否必填
    public int required;
    //是否显示
    public int show;

}
