package bean;

/**
 * Gson target of the store's BaseActivity.JsonUtils; no caller reads a field of it.
 */
public class ResultBean {
}
