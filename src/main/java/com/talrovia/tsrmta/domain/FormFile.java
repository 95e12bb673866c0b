package com.talrovia.tsrmta.domain;

/**
 * One part of a multipart upload: bytes, file name, form field name and MIME type.
 */
public class FormFile {
	
	
	
    //文件数据
	private byte[] data;
	//文件名称
    private String filename;
    //请求参数名称
    private String formname;
    //内容类型
    private String contentType = "application/octet-stream" ;
    
    public static String VIDEO_TYPE = "video/mp4";
    public static String IMAGE_TYPE = "image/pjpeg";
  
    public FormFile(String filname, byte[] data, String formname, String contentType) {
        this.data = data;
        this.filename = filname;
        this.formname = formname;
        // A null contentType keeps the default "application/octet-stream".
        if(contentType!=null) this.contentType = contentType;
    }

  
    public byte[] getData() {
        return data;
    }
 
    public void setData(byte[] data) {
        this.data = data;
    }
  
    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFormname() {
        return formname;
    }

    public void setFormname(String formname) {
        this.formname = formname;
    }

    public String getContentType() {
    	
        // The extension after the last dot, e.g. "a.Jpg" gives "Jpg"; a name without a dot gives
        // the whole name.
        String ends = filename.substring(filename.lastIndexOf(".") + 1);
    	
        if(ends.equalsIgnoreCase("jpg")){
        	contentType= "image/pjpeg";
        }else if(ends.equalsIgnoreCase("gif")){
        	contentType = "image/gif";
        }else if(ends.equalsIgnoreCase("png")){
        	contentType = "image/png";
        }
        // Only lower or all-upper case .jpg/.gif are recognised here; ".Jpg" was set above.
        if (filename.endsWith(".jpg") || filename.endsWith(".JPG")) {  
        	contentType = "image/pjpeg";  
        }else if (filename.endsWith(".gif") || filename.endsWith(".GIF")) {  
    	    contentType = "image/gif";  
        }else if (filename.endsWith(".png") || filename.endsWith("*.png")) {  
        	// png keeps the current content type
        }
        else if(ends.equalsIgnoreCase("mp4")){
        	contentType = "video/mp4";
        }
        // The derived type is stored back into the field, so the last result persists.
        return  contentType;  
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
    
    
    
}
