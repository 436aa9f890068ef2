package com.altetro.rebirth.bean;

import java.io.Serializable;

/*
 *  appType:0-普通文本，1-URL
 *  pushTitle:消息标题(若appType为URL,则存放URL地址)
 *  pushMsg:消息内容(若appType为URL,则存放图标名称，格式示例：icon.png)
 *  bizId:业务id
 *  bizType:业务类型
 *  sendStatus:发送状态，0-未发送,1-已发送
 *  readStatus:读取状态，0-未读,1-已读
 *  userType:用户号码
 *  sendTime:发送时间,eg:1428047663000
 */


public class PushMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    public int appType;// 推送类型
    public String pushTitle;//推送标题
    public String pushMsg;//推送信息
    public String bizId;//业务ID
    public int bizType;//业务类型
    public String id;//信息ID
    public int sendStatus;//发送状态
    public int readStatus;//读取状态
    public String userType;//用户号码
    /**
     * Epoch milliseconds, as in the example value in the header table.
     */
    public long sendTime;//发送时间
    public long createTime;//创建时间
    public long readTime;//读取时间
    public ExtMsg extmsg;

	public ExtMsg getExtmsg() {
		return extmsg;
	}

	public void setExtmsg(ExtMsg extmsg) {
		this.extmsg = extmsg;
	}

	
}
