/*
 * Holds a store's listing and location data. toKeepJson turns it into a standalone JSON string,
 * using its own JsonWriter and returning the text from close().
 */
package cn.bralenor.pizza.entity;

import android.common.Guid;
import android.common.json.JsonWriter;

import java.io.Serializable;

public class Store implements Serializable{

	public Guid id;
	
	public String name;
	
	public String sku;
	
	public String address;
	
	public String description;
	
	public String openingTime;
	
	public String orderTime;
	
	public Guid districtId;
	
	public String imageUrl;
	
	public boolean enabled;
	
    public double latitude;
    
    public double longitude;
    
    public double distance;
    
    public String districtName;
    
    /**
     * Distance is always written. Latitude and longitude are written only when they hold numbers,
     * so a coordinate set to NaN is simply left out of the output.
     */
    public String toKeepJson() {
		JsonWriter writer = new JsonWriter();
		writer.beginObject();
		writer.name("Id").value(id);
		writer.name("Name").value(name);
		writer.name("Sku").value(sku);
		writer.name("Address").value(address);
		writer.name("OpeningTime").value(openingTime);
		writer.name("OrderTime").value(orderTime);
		writer.name("DistrictId").value(districtId);
		writer.name("ImageURL").value(imageUrl);
		writer.name("Enabled").value(enabled);
		writer.name("Description").value(description);
		writer.name("Distance").value(distance);
		
		if(!Double.isNaN(latitude))
		{
			writer.name("Latitude").value(latitude);
		}
		
		if(!Double.isNaN(longitude))
		{
			writer.name("Longitude").value(longitude);
		}
		
		writer.name("DistrictName").value(districtName);
		writer.endObject();
		return writer.close();
	}
    
}
