// Stand-in for the merchant web portal that ShangAPI talks to (the live portal can't be reached here).
// Written from ShangAPI's requests and from what its parsing code reads. State lives in memory,
// seeded from portal/seed.json. Start it alone with: mvn -q compile exec:java  (see README).
package portal;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

import javax.imageio.ImageIO;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONArray;
import org.json.JSONObject;

public class PortalStandIn extends NanoHTTPD {
    private JSONObject data;
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<String[]> redemptions = new ArrayList<>();
    private final List<String> deviceTokens = new ArrayList<>();
    private final List<String> joinRequests = new ArrayList<>();

    public PortalStandIn(int port) {
        super("127.0.0.1", port);
        reset();
    }

    public static void main(String[] args) throws Exception {
        PortalStandIn portal = new PortalStandIn(Integer.getInteger("portal.port", 8089));
        portal.start(SOCKET_READ_TIMEOUT, false);
        System.out.println("Portal stand-in at http://127.0.0.1:" + portal.getListeningPort()
                + "  (run the app with -Dshang.portal=http://127.0.0.1:" + portal.getListeningPort() + ")");
        Thread.currentThread().join();
    }

    // back to the seed data
    public synchronized void reset() {
        try (InputStream in = PortalStandIn.class.getResourceAsStream("/portal/seed.json");
             Scanner scanner = new Scanner(in, "UTF-8")) {
            data = new JSONObject(scanner.useDelimiter("\\A").next());
        } catch (Exception e) {
            throw new IllegalStateException("portal seed", e);
        }
        uploads.clear();
        redemptions.clear();
        deviceTokens.clear();
        joinRequests.clear();
    }

    @Override
    public synchronized Response serve(IHTTPSession session) {
        String base = "http://" + session.getHeaders().get("host");
        try {
            String uri = session.getUri();
            Map<String, String> query = first(session.getParameters());
            if (uri.equals("/company-image.php")) {
                return newFixedLengthResponse(Response.Status.OK, "image/png", new ByteArrayInputStream(companyImage()), -1);
            }
            if (uri.startsWith("/uploads/") && uploads.containsKey(uri.substring(9))) {
                byte[] image = uploads.get(uri.substring(9));
                return newFixedLengthResponse(Response.Status.OK, "image/jpeg", new ByteArrayInputStream(image), image.length);
            }
            if (uri.equals("/company-voucher.php")) {
                return newFixedLengthResponse(Response.Status.OK, "text/html", voucherList(query));
            }
            if (!uri.equals("/Request/submit2.php") || session.getMethod() != Method.POST) {
                return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Not found");
            }
            Map<String, String> files = new HashMap<>();
            session.parseBody(files);
            Map<String, List<String>> lists = session.getParameters();
            Map<String, String> p = first(lists);
            for (Map.Entry<String, String> file : files.entrySet()) {
                // a multipart part with a file name is an upload, one without is a text field
                File part = new File(file.getValue());
                boolean upload = p.get(file.getKey()) != null && !p.get(file.getKey()).isEmpty();
                p.put(file.getKey(), upload ? store(base, part) : new String(Files.readAllBytes(part.toPath()), "UTF-8"));
            }
            JSONObject answer = handle(p.get("type") + "/" + p.get("action"), p, lists);
            return newFixedLengthResponse(Response.Status.OK, "application/json", answer.toString().replace("{base}", base));
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", String.valueOf(e));
        }
    }

    private JSONObject handle(String request, Map<String, String> p, Map<String, List<String>> lists) throws Exception {
        JSONObject company = data.getJSONObject("company");
        switch (request) {
            case "app/customer":
                return new JSONObject().put("result", "success").put("list", company).put("content", data.getJSONObject("content"));
            case "app/category":
                return list(data.getJSONArray("categories"), null, null);
            case "app/category-select":
                return one(find(data.getJSONArray("categories"), "CategoryID", p.get("category_id")), "Category not found.");
            case "app/product":
                return list(data.getJSONArray("products"), "CategoryID", p.get("category_id"));
            case "app/product-select":
                return one(find(data.getJSONArray("products"), "ProductID", p.get("product_id")), "Product not found.");
            case "app/service":
                return list(data.getJSONArray("services"), "Parent", value(p, "parent"));
            case "user/login":
                return login(p);
            case "app/member-new":
                return register(p);
            case "app/join-us":
                if (value(p, "email").isEmpty() && value(p, "mobile").isEmpty()) return result("Please fill in mobile or email.");
                joinRequests.add(value(p, "mobile") + " " + value(p, "email"));
                return result("success: thank you, we will contact you soon.");
            case "user/forgot-password":
                JSONObject user = findUser("Email", value(p, "email"));
                if (user == null) return result("This email is not registered.");
                user.put("Password", UUID.randomUUID().toString().substring(0, 8));
                return result("A new password has been sent to " + user.getString("Email") + ".");
            case "app/token":
                deviceTokens.add(value(p, "get_token"));
                return result("success");
            case "app/current-status":
                JSONObject member = session(p, "member");
                if (member == null) return result("Session expired, please login again.");
                return new JSONObject().put("result", "success").put("list", redeemState(member));
            case "app/redeem-voucher":
                return redeem(p);
        }
        // the merchant's own changes
        if (session(p, "merchant") == null) return result("Session expired, please login again.");
        switch (request) {
            case "customer/needed":
                return new JSONObject().put("result", "success").put("list", new JSONObject()
                        .put("state", list(data.getJSONArray("states"), null, null))
                        .put("type", list(data.getJSONArray("types"), null, null)));
            case "customer/app-update":
                return updateCompany(company, p, lists);
            case "app/branch-update":
                JSONObject branch = find(company.getJSONArray("Branch"), "BranchID", p.get("id"));
                if (branch == null) return result("Branch not found.");
                copy(p, branch, "address", "Address", "latitude", "Latitude", "longtitude", "Longtitude",
                        "email", "Email", "mobile", "Mobile", "store_front", "StoreFront");
                return result("success: branch updated.");
            case "customer/schedule-update":
                company.put("Schedule", value(p, "schedule"));
                JSONObject days = new JSONObject();
                for (int day = 1; day <= 7; day++) {
                    JSONArray times = new JSONArray();
                    for (int i = 1; i <= 3; i++) {
                        String from = value(p, "from_" + day + "_" + i), to = value(p, "to_" + day + "_" + i);
                        if (!from.isEmpty() && !to.isEmpty()) times.put(from + " - " + to);
                    }
                    days.put("" + day, new JSONObject().put("Status", "no".equals(p.get("status_" + day)) ? "close" : "open").put("Time", times));
                }
                company.put("ScheduleTime", days);
                return result("success: working hours updated.");
            case "product/cnew":
            case "product/new":
                boolean category = request.endsWith("cnew");
                if (value(p, "name").isEmpty()) return result("Please fill in name.");
                JSONArray items = data.getJSONArray(category ? "categories" : "products");
                String idKey = category ? "CategoryID" : "ProductID";
                JSONObject item = new JSONObject().put(idKey, "" + (maxId(items, idKey) + 1)).put("Image", "");
                if (!category) item.put("CategoryID", value(p, "category_id")).put("Description", "");
                items.put(item);
                copy(p, item, "name", "Name", "description", "Description", "image", "Image");
                return result("success: " + item.getString("Name") + " added.");
            case "product/cupdate":
            case "product/update":
                boolean isCategory = request.endsWith("cupdate");
                JSONObject found = isCategory ? find(data.getJSONArray("categories"), "CategoryID", p.get("category_id"))
                        : find(data.getJSONArray("products"), "ProductID", p.get("product_id"));
                if (found == null) return result(isCategory ? "Category not found." : "Product not found.");
                copy(p, found, "name", "Name", "description", "Description", "image", "Image");
                return result("success: " + found.getString("Name") + " updated.");
            case "product/ctrash":
                if (!remove(data.getJSONArray("categories"), "CategoryID", p.get("category_id"))) return result("Category not found.");
                while (remove(data.getJSONArray("products"), "CategoryID", p.get("category_id"))) ;
                return result("success: category deleted.");
            case "product/trash":
                if (!remove(data.getJSONArray("products"), "ProductID", p.get("product_id"))) return result("Product not found.");
                return result("success: product deleted.");
        }
        return result("Unknown request " + request + ".");
    }

    private JSONObject login(Map<String, String> p) throws Exception {
        boolean social = !value(p, "social_id").isEmpty();
        JSONObject user = social ? findUser("SocialID", p.get("social_id")) : findUser("Email", value(p, "username"));
        if (user == null && !social) user = findUser("UserName", value(p, "username"));
        if (user == null || !(social || user.optString("Password").equals(p.get("password")))) {
            return result("Invalid user name or password.");
        }
        user.put("Token", UUID.randomUUID().toString());
        user.put("LoginCount", "" + (user.optInt("LoginCount") + 1));
        JSONObject list = new JSONObject(user.toString());
        list.remove("Password");
        return new JSONObject().put("result", "success-login").put("list", list);
    }

    private JSONObject register(Map<String, String> p) throws Exception {
        if (value(p, "email").isEmpty() || value(p, "password").isEmpty()) return result("Please fill in email and password.");
        if (findUser("Email", p.get("email")) != null) return result("This email has been registered.");
        JSONArray users = data.getJSONArray("users");
        JSONObject user = new JSONObject().put("UserID", "" + (maxId(users, "UserID") + 1)).put("UserName", p.get("email"))
                .put("Name", value(p, "name")).put("Email", p.get("email")).put("Mobile", value(p, "mobile"))
                .put("BirthDate", value(p, "birth_date")).put("Password", p.get("password")).put("Permission", "member")
                .put("CustomerID", "6").put("LastRedeemable", "0").put("NextRedeemable", "1").put("LoginCount", "0")
                .put("Token", UUID.randomUUID().toString()).put("SocialID", value(p, "social_id"));
        users.put(user);
        JSONObject list = new JSONObject(user.toString());
        list.remove("Password");
        return new JSONObject().put("result", "success-register").put("list", list);
    }

    // only the member's next voucher can be redeemed; then the next one becomes redeemable
    private JSONObject redeem(Map<String, String> p) throws Exception {
        JSONObject merchant = session(p, "merchant");
        if (merchant == null) return result("Session expired, please login again.");
        JSONObject member = findUser("UserID", value(p, "member_id"));
        if (member == null || !member.getString("Permission").equals("member")) return result("Member not found.");
        int next = member.optInt("NextRedeemable");
        int index = Math.max(next - 1, 0);
        if (!String.valueOf(index).equals(p.get("position"))) {
            return result("This voucher is not redeemable now: the member's next voucher is number " + (index + 1) + ".");
        }
        member.put("LastRedeemable", "" + (index + 1));
        member.put("NextRedeemable", "" + ((index + 1) % 6 + 1));
        redemptions.add(new String[]{new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()),
                member.getString("Name"), "" + (index + 1), value(p, "percent"), merchant.getString("UserName")});
        return new JSONObject().put("result", "success: voucher " + (index + 1) + " (" + value(p, "percent") + "% off) redeemed.")
                .put("list", redeemState(member));
    }

    private JSONObject updateCompany(JSONObject company, Map<String, String> p, Map<String, List<String>> lists) throws Exception {
        String field = value(p, "update_field");
        switch (field) {
            case "service_type":
                JSONArray types = new JSONArray();
                for (String key : lists.keySet()) {
                    if (key.startsWith("service_type")) for (String type : lists.get(key)) types.put(type);
                }
                company.put("Type", types);
                break;
            case "address":
                copy(p, company, "address", "Address", "postcode", "PostCode", "area", "Area", "state", "State");
                break;
            case "social":
                copy(p, company.getJSONObject("Social"), "whatsapp", "whatsapp", "wechat", "wechat", "line", "line",
                        "facebook", "facebook", "telegram", "telegram", "instagram", "instagram");
                break;
            case "coordinates":
                copy(p, company, "latitude", "Latitude", "longtitude", "Longtitude");
                break;
            case "voucher":
                for (int i = 1; i <= 6; i++) copy(p, company.getJSONObject("Voucher"), "voucher_" + i, "" + i);
                break;
            default:
                String[] fields = {"company", "Company", "service", "Service", "description", "Description", "mobile", "Mobile",
                        "email", "Email", "website", "Website", "tnc", "Tnc", "ssm", "Ssm", "gst", "Gst", "logo", "Logo",
                        "background", "Background", "store_front", "StoreFront", "theme_background", "ThemeBackground"};
                boolean known = false;
                for (int i = 0; i < fields.length; i += 2) {
                    if (fields[i].equals(field) && p.containsKey(field)) {
                        company.put(fields[i + 1], p.get(field));
                        known = true;
                    }
                }
                if (!known) return result("Nothing to update.");
        }
        return result("success: " + field + " updated.");
    }

    private String voucherList(Map<String, String> query) {
        JSONObject user = findUser("UserID", value(query, "user_id"));
        if (user == null || !user.optString("Permission").equals("merchant")) return "<html><body><p>Not allowed.</p></body></html>";
        StringBuilder html = new StringBuilder("<html><body><h3>Vouchers redeemed</h3><table>"
                + "<tr><th>Date</th><th>Member</th><th>Voucher</th><th>Discount</th><th>By</th></tr>");
        for (String[] r : redemptions) {
            html.append("<tr><td>").append(r[0]).append("</td><td>").append(r[1]).append("</td><td>").append(r[2])
                    .append("</td><td>").append(r[3]).append("%</td><td>").append(r[4]).append("</td></tr>");
        }
        return html.append("</table><p>").append(redemptions.size()).append(" redeemed</p></body></html>").toString();
    }

    // a square in the company's theme colour
    private byte[] companyImage() throws Exception {
        String theme = data.getJSONObject("company").optString("ThemeBackground");
        int rgb = theme.startsWith("#") ? Integer.parseInt(theme.substring(1), 16) : 0xC62828;
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private String store(String base, File file) throws Exception {
        String name = (uploads.size() + 1) + ".jpg";
        uploads.put(name, Files.readAllBytes(file.toPath()));
        return base + "/uploads/" + name;
    }

    private JSONObject session(Map<String, String> p, String permission) {
        JSONObject user = findUser("UserID", value(p, "user_id"));
        boolean valid = user != null && !user.optString("Token").isEmpty()
                && user.optString("Token").equals(p.get("token")) && user.optString("Permission").equals(permission);
        return valid ? user : null;
    }

    private JSONObject redeemState(JSONObject member) throws Exception {
        return new JSONObject().put("LastRedeemable", member.optString("LastRedeemable")).put("NextRedeemable", member.optString("NextRedeemable"));
    }

    private JSONObject findUser(String key, String value) {
        try {
            return value == null || value.isEmpty() ? null : find(data.getJSONArray("users"), key, value);
        } catch (Exception e) {
            return null;
        }
    }

    private static JSONObject find(JSONArray array, String key, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).optString(key).equalsIgnoreCase(value)) return array.getJSONObject(i);
        }
        return null;
    }

    private static boolean remove(JSONArray array, String key, String value) throws Exception {
        for (int i = 0; i < array.length(); i++) {
            if (array.getJSONObject(i).optString(key).equals(value)) {
                array.remove(i);
                return true;
            }
        }
        return false;
    }

    private static int maxId(JSONArray array, String key) throws Exception {
        int max = 0;
        for (int i = 0; i < array.length(); i++) max = Math.max(max, array.getJSONObject(i).optInt(key));
        return max;
    }

    private static JSONObject list(JSONArray array, String key, String value) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            if (key == null || array.getJSONObject(i).optString(key).equals(value)) list.put(array.getJSONObject(i));
        }
        return new JSONObject().put("result", "success").put("list", list);
    }

    private static JSONObject one(JSONObject item, String notFound) throws Exception {
        return item == null ? result(notFound) : new JSONObject().put("result", "success").put("list", item);
    }

    private static JSONObject result(String result) throws Exception {
        return new JSONObject().put("result", result);
    }

    // copies each present request parameter (even index) into the record's field (odd index)
    private static void copy(Map<String, String> p, JSONObject record, String... pairs) throws Exception {
        for (int i = 0; i < pairs.length; i += 2) {
            if (p.containsKey(pairs[i])) record.put(pairs[i + 1], p.get(pairs[i]));
        }
    }

    private static String value(Map<String, String> p, String key) {
        return p.get(key) == null ? "" : p.get(key);
    }

    private static Map<String, String> first(Map<String, List<String>> lists) {
        Map<String, String> p = new HashMap<>();
        for (Map.Entry<String, List<String>> e : lists.entrySet()) {
            if (!e.getValue().isEmpty()) p.put(e.getKey(), e.getValue().get(0));
        }
        return p;
    }
}
