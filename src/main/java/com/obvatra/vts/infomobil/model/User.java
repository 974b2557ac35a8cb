/*
 * Holds a user account's name parts, login name, contact details, company, privilege level and
 * rightgeo flag. Most String getters pass their field through Config.isNotNull and return "" when
 * it fails, so display code gets text; getPassword returns its field unchanged. getFirstLastName
 * and getCompanyDesc build display values by falling back from one field to another.
 */
package com.obvatra.vts.infomobil.model;

import com.obvatra.vts.infomobil.util.Config;

public class User {
    /**
     * The only String field without a "" default, so it starts null; getCompany and getCompanyDesc
     * both guard it with Config.isNotNull.
     */
    private String company;
    private String companyDesc = "";
    private float company_in_use = 0;
    private String email = "";
    private String msisdn = "";
    private String password = "";
    private float privilege = 0;
    private String uname = "";
    private String username = "";
    private String usurname = "";
    private int rightgeo = 0;


    /**
     * Starts from uname, or "" when it is rejected, adds a space when that text passes
     * Config.isNotNull, then appends usurname. For example, uname "Ana" and usurname "Lee" give
     * "Ana Lee". If usurname is rejected, the result keeps a trailing space, "Ana ". It falls back
     * to username, and then to "", only when the built name itself fails Config.isNotNull.
     */
    public String getFirstLastName() {
        String name = (Config.isNotNull(uname)) ? uname : "";
        if (Config.isNotNull(name)) {
            name += " ";
        }
        if (Config.isNotNull(usurname)) {
            name += usurname;
        }
        if (Config.isNotNull(name)) {
            return name;
        } else {
            String userName = (Config.isNotNull(username)) ? username : "";
            return userName;
        }
    }

    public String getCompany() {
        return (Config.isNotNull(company)) ? company : "";
    }

    /**
     * Prefers companyDesc, then company, then "", taking each only if Config.isNotNull accepts it.
     */
    public String getCompanyDesc() {
        if (Config.isNotNull(companyDesc)) {
            return companyDesc;
        } else if (Config.isNotNull(company)) {
            return company;
        } else {
            return "";
        }
    }

    public float getCompany_in_use() {
        return company_in_use;
    }

    public String getEmail() {
        return (Config.isNotNull(email)) ? email : "";
    }

    public String getMsisdn() {
        return (Config.isNotNull(msisdn)) ? msisdn : "";
    }

    public String getPassword() {
        return password;
    }

    public float getPrivilege() {
        return privilege;
    }

    public int getRightGeo() {
        return rightgeo;
    }

    /**
     * True only when rightgeo is exactly 1; 0, 2 or any other value gives false.
     */
    public Boolean getRightGeoBool() {
        return rightgeo == 1;
    }

    public String getUname() {
        return (Config.isNotNull(uname)) ? uname : "";
    }

    public String getUsername() {
        return (Config.isNotNull(username)) ? username : "";
    }

    public String getUsurname() {
        return (Config.isNotNull(usurname)) ? usurname : "";
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setCompany_in_use(float company_in_use) {
        this.company_in_use = company_in_use;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPrivilege(float privilege) {
        this.privilege = privilege;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUsurname(String usurname) {
        this.usurname = usurname;
    }

}
