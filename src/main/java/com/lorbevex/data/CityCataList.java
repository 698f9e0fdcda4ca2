/*
 * Process-wide singleton holding six category names and six matching counts in two parallel
 * arrays, both indexed 0 to 5.
 */
package com.lorbevex.data;

public class CityCataList {
       String[] categoryname = new String[]{"餐饮美食","休闲娱乐","美容保健","网购精品","旅游酒店","其他团购"};
       String[] categorynum = new String[]{"0","0","0","0","0","0"};
       private static CityCataList instance;
    public static synchronized CityCataList getInstance(){
        if(instance == null)
        {
            instance = new CityCataList();
        }
           
        return instance;
    }

    private CityCataList(){
    	
    }
    
    /**
     * id must be 0 to 5, or the array access throws ArrayIndexOutOfBoundsException. The same range
     * applies to the other accessors.
     */
    public void setCateName(int id,String CateName){
    	categoryname[id] = CateName;
    }
    
    public String getCategoryname(int id){
    	return categoryname[id];
    }
     
    public void setCateNum(int id,String CateNum){
    	categorynum[id] = CateNum;
    }
    
    public String getCategorynum(int id){
    	return categorynum[id];
    }
    
    /**
     * Always reads slot 3. With the initial data this gives "网购精品,0".
     */
    public String getCataNumAndName(){
    	return	categoryname[3] + "," + categorynum[3];
    }
}
