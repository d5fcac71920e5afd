/*
 * Collects error, warning and info strings, lets several results be merged into one, and reports
 * whether any error or info text is present.
 */
package org.talvevan.ide.pack.source.repository;

import java.util.ArrayList;
import java.util.List;

public class ReturnMessage {
    private List<String> error;
    private List<String> warning;
    private List<String> info;

    public List<String> getError() {
        // A missing list yields a fresh empty list that is not stored, so anything added only to
        // the returned list is lost; the add methods write the list back.
        return  error!=null?error:new ArrayList<>();
    }

    public void setError(List<String> error) {
        this.error = error;
    }
    public void addError(String error) {
        List<String> error2 = this.getError();
        error2.add(error);
        this.error = error2;
    }

    public List<String> getWarning() {
        return warning!=null?warning:new ArrayList<>();
    }

    public void setWarning(List<String> waring) {
        this.warning = waring;
    }
    public void addWarning(String waring) {
        List<String> waring2 = this.getWarning();
        waring2.add(waring);
        this.warning = waring2;
    }

    
    public List<String> getInfo() {
        return info!=null?info:new ArrayList<>();
    }
    
    public void setInfo(List<String> info) {
        this.info = info;
    }
    
    public void addInfo(String info) {
        List<String> info2 = this.getInfo();
        info2.add(info);
        this.info = info2;
    }
    
    /**
     * Counts only errors and infos, so a message holding only warnings still returns true.
     */
    public Boolean isNull(){
        if((this.getError().size() + this.getInfo().size()) == 0 ){
            return true;
        }else{
            return false;
        }
    }
    
    /**
     * Appends the other message's warnings, errors and infos after this one's. When a field was
     * set from outside, that caller's list object grows too. A null argument throws
     * NullPointerException.
     */
    public void setReturnMessage(ReturnMessage returnMessage){
        List<String> waring1 = this.getWarning();
        List<String> waring2 = returnMessage.getWarning();
        waring1.addAll(waring2);
        this.warning = waring1 ;
        List<String> error1 = this.getError();
        List<String> error2 = returnMessage.getError();
        error1.addAll(error2);
        this.error = error1 ;
        List<String> info1 = this.getInfo();
        List<String> info2 = returnMessage.getInfo();
        info1.addAll(info2);
        this.info = info1 ;
    }
}
