package bean;

/**
 * Gson target of the store's BaseActivity.JsonArrayUtil; no caller reads a field of it.
 */
public class ResultArrayBean {
}
