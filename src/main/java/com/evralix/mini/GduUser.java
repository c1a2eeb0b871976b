package com.evralix.mini;

/**
 * The account user the login and register actions send, and the user the user-information answer
 * holds under these JSON names. The phone number is sent only by RegisterByPhoneAction.
 */
public class GduUser
{
    private String email;
    private String phone;
    private String password;
    private String project;
    private String lang;
    private String os;
    private String version;
    private String installation_id;

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getProject()
    {
        return project;
    }

    public void setProject(String project)
    {
        this.project = project;
    }

    public String getLang()
    {
        return lang;
    }

    public void setLang(String lang)
    {
        this.lang = lang;
    }

    public String getOs()
    {
        return os;
    }

    public void setOs(String os)
    {
        this.os = os;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getInstallation_id()
    {
        return installation_id;
    }

    public void setInstallation_id(String installation_id)
    {
        this.installation_id = installation_id;
    }
}
