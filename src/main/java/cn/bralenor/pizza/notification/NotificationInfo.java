/*
 * Holds one fetched notification: its Guid id, its content string (JSON text that
 * NotificationService parses for display) and its creation date, kept as the raw server string.
 */
package cn.bralenor.pizza.notification;

import android.common.Guid;

public class NotificationInfo
{
	Guid _id;
	String _content;
	String _createdDate;
	
	//#region Constructor
	public NotificationInfo(Guid id, String content, String createdDate)
	{
		_id = id;
	    _content = content;
	    _createdDate = createdDate;
    }
	//#endregion
	
	//#region Interface
	public Guid getId()
    {
        return _id;
    }
	
	public String getContent()
    {
        return _content;
    }
	
	public String getCreatedDate()
    {
        return _createdDate;
    }
	//#endregion

}
