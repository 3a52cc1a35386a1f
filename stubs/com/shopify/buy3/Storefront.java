// Stand-in for the Shopify Mobile Buy SDK 3.2 (com.shopify.buy3.Storefront): query builders that write GraphQL
// text, response classes read from the JSON answer. Only the members this app calls.
package com.shopify.buy3;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.shopify.graphql.support.AbstractResponse;
import com.shopify.graphql.support.Arguments;
import com.shopify.graphql.support.ID;
import com.shopify.graphql.support.Input;
import com.shopify.graphql.support.Query;

import org.joda.time.DateTime;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class Storefront {
    public static QueryRootQuery query(QueryRootQueryDefinition d) {
        QueryRootQuery q = new QueryRootQuery(new StringBuilder("{"));
        d.define(q);
        q.close();
        return q;
    }

    public static MutationQuery mutation(MutationQueryDefinition d) {
        MutationQuery q = new MutationQuery(new StringBuilder("mutation{"));
        d.define(q);
        q.close();
        return q;
    }

    // ---- GraphQL text ----

    public interface Def<Q> { void define(Q query); }
    public interface QueryRootQueryDefinition extends Def<QueryRootQuery> {}
    public interface MutationQueryDefinition extends Def<MutationQuery> {}
    public interface NodeQueryDefinition extends Def<NodeQuery> {}
    public interface CollectionQueryDefinition extends Def<CollectionQuery> {}
    public interface ProductConnectionQueryDefinition extends Def<ProductConnectionQuery> {}

    static String lit(Object v) {
        StringBuilder b = new StringBuilder();
        lit(b, v);
        return b.toString();
    }

    @SuppressWarnings("rawtypes")
    static void lit(StringBuilder b, Object v) {
        if (v instanceof Input) v = ((Input) v).getValue();
        if (v == null) b.append("null");
        else if (v instanceof String || v instanceof ID) Query.appendQuotedString(b, v.toString());
        else if (v instanceof BigDecimal) Query.appendQuotedString(b, ((BigDecimal) v).toPlainString());
        else if (v instanceof Enum) b.append(((Enum) v).name());
        else if (v instanceof List) {
            b.append('[');
            for (Object o : (List) v) { if (b.charAt(b.length() - 1) != '[') b.append(','); lit(b, o); }
            b.append(']');
        } else if (v instanceof In) {
            b.append('{');
            for (Field f : v.getClass().getFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                Object o;
                try { o = f.get(v); } catch (IllegalAccessException e) { throw new IllegalStateException(e); }
                if (o == null || (o instanceof Input && !((Input) o).isDefined())) continue;
                if (b.charAt(b.length() - 1) != '{') b.append(',');
                b.append(f.getName().replaceAll("Input$", "")).append(':');
                lit(b, o);
            }
            b.append('}');
        } else b.append(v);
    }

    /** Selection set; every one starts with __typename, which the response side reads. */
    public static abstract class Q<T extends Q<T>> extends Query<T> {
        Q(StringBuilder b) { super(b); startField("__typename"); }

        @SuppressWarnings("unchecked")
        T f(String name) { startField(name); return (T) this; }

        @SuppressWarnings("unchecked")
        <C> T sub(String name, String args, Function<StringBuilder, C> make, Def<C> d) {
            startField(name);
            _queryBuilder.append(args).append('{');
            d.define(make.apply(_queryBuilder));
            _queryBuilder.append('}');
            return (T) this;
        }

        <C> T sub(String name, Function<StringBuilder, C> make, Def<C> d) { return sub(name, "", make, d); }

        void close() { _queryBuilder.append('}'); }

        @Override public String toString() { return _queryBuilder.toString(); }
    }

    /** Field arguments; a null value leaves the argument out. */
    public static class Args extends Arguments {
        final StringBuilder sb;
        Args(StringBuilder sb) { super(sb, true); this.sb = sb; }
        /**
         * Any argument name may be written on any field here, since every field shares this one
         * class; the SDK gives each field an arguments class of its own that offers only the
         * arguments that field takes.
         */
        Args a(String n, Object v) { if (v != null) { startArgument(n); lit(sb, v); } return this; }
        public Args first(Integer v) { return a("first", v); }
        public Args after(String v) { return a("after", v); }
        public Args query(String v) { return a("query", v); }
        public Args reverse(Boolean v) { return a("reverse", v); }
        public Args sortKey(ProductCollectionSortKeys v) { return a("sortKey", v); }
    }

    static <A extends Args> String args(A a, Def<A> d) { d.define(a); Arguments.end(a); return a.sb.toString(); }
    static String args(Def<Args> d) { return args(new Args(new StringBuilder()), d); }

    public static class QueryRootQuery extends Q<QueryRootQuery> {
        QueryRootQuery(StringBuilder b) { super(b); }
        public QueryRootQuery node(ID id, Def<NodeQuery> d) { return sub("node", "(id:" + lit(id) + ")", NodeQuery::new, d); }
        public QueryRootQuery nodes(List<ID> ids, Def<NodeQuery> d) { return sub("nodes", "(ids:" + lit(ids) + ")", NodeQuery::new, d); }
        public QueryRootQuery shop(Def<ShopQuery> d) { return sub("shop", ShopQuery::new, d); }
        public QueryRootQuery customer(String token, Def<CustomerQuery> d) { return sub("customer", "(customerAccessToken:" + lit(token) + ")", CustomerQuery::new, d); }
    }

    public static class NodeQuery extends Q<NodeQuery> {
        NodeQuery(StringBuilder b) { super(b); f("id"); }
        <C> NodeQuery on(String type, Function<StringBuilder, C> make, Def<C> d) {
            startInlineFragment(type);
            d.define(make.apply(_queryBuilder));
            _queryBuilder.append('}');
            return this;
        }
        public NodeQuery onCollection(Def<CollectionQuery> d) { return on("Collection", CollectionQuery::new, d); }
        public NodeQuery onProduct(Def<ProductQuery> d) { return on("Product", ProductQuery::new, d); }
        public NodeQuery onCheckout(Def<CheckoutQuery> d) { return on("Checkout", CheckoutQuery::new, d); }
        public NodeQuery onPayment(Def<PaymentQuery> d) { return on("Payment", PaymentQuery::new, d); }
    }

    /**
     * One generic connection query serves every list field here; the SDK generates a connection
     * query class for each node type.
     */
    public static class ConnectionQuery<N> extends Q<ConnectionQuery<N>> {
        final Function<StringBuilder, N> node;
        ConnectionQuery(StringBuilder b, Function<StringBuilder, N> node) { super(b); this.node = node; }
        public ConnectionQuery<N> edges(Def<EdgeQuery<N>> d) { return sub("edges", b -> new EdgeQuery<>(b, node), d); }
        public ConnectionQuery<N> pageInfo(Def<PageInfoQuery> d) { return sub("pageInfo", PageInfoQuery::new, d); }
    }

    public static class ProductConnectionQuery extends ConnectionQuery<ProductQuery> {
        ProductConnectionQuery(StringBuilder b) { super(b, ProductQuery::new); }
    }

    public static class EdgeQuery<N> extends Q<EdgeQuery<N>> {
        final Function<StringBuilder, N> node;
        EdgeQuery(StringBuilder b, Function<StringBuilder, N> node) { super(b); this.node = node; }
        public EdgeQuery<N> cursor() { return f("cursor"); }
        public EdgeQuery<N> node(Def<N> d) { return sub("node", node, d); }
    }

    public static class PageInfoQuery extends Q<PageInfoQuery> {
        PageInfoQuery(StringBuilder b) { super(b); }
        public PageInfoQuery hasNextPage() { return f("hasNextPage"); }
    }

    public static class ShopQuery extends Q<ShopQuery> {
        ShopQuery(StringBuilder b) { super(b); }
        public ShopQuery name() { return f("name"); }
        public ShopQuery paymentSettings(Def<PaymentSettingsQuery> d) { return sub("paymentSettings", PaymentSettingsQuery::new, d); }
        public ShopQuery billingAddress(Def<MailingAddressQuery> d) { return sub("billingAddress", MailingAddressQuery::new, d); }
        public ShopQuery collections(Def<Args> a, Def<ConnectionQuery<CollectionQuery>> d) {
            return sub("collections", args(a), b -> new ConnectionQuery<>(b, CollectionQuery::new), d);
        }
        public ShopQuery products(Def<Args> a, Def<ProductConnectionQuery> d) { return sub("products", args(a), ProductConnectionQuery::new, d); }
        public ShopQuery productByHandle(String handle, Def<ProductQuery> d) { return sub("productByHandle", "(handle:" + lit(handle) + ")", ProductQuery::new, d); }
    }

    public static class PaymentSettingsQuery extends Q<PaymentSettingsQuery> {
        PaymentSettingsQuery(StringBuilder b) { super(b); }
        public PaymentSettingsQuery currencyCode() { return f("currencyCode"); }
        public PaymentSettingsQuery countryCode() { return f("countryCode"); }
        public PaymentSettingsQuery acceptedCardBrands() { return f("acceptedCardBrands"); }
    }

    public static class CollectionQuery extends Q<CollectionQuery> {
        CollectionQuery(StringBuilder b) { super(b); f("id"); }
        public CollectionQuery title() { return f("title"); }
        public CollectionQuery handle() { return f("handle"); }
        public CollectionQuery image(Def<ImageQuery> d) { return sub("image", ImageQuery::new, d); }
        public CollectionQuery products(ProductsArgumentsDefinition a, Def<ProductConnectionQuery> d) {
            return sub("products", args(new ProductsArguments(new StringBuilder()), a), ProductConnectionQuery::new, d);
        }
        public interface ProductsArgumentsDefinition extends Def<ProductsArguments> {}
        public static class ProductsArguments extends Args { ProductsArguments(StringBuilder b) { super(b); } }
    }

    public static class ImageQuery extends Q<ImageQuery> {
        ImageQuery(StringBuilder b) { super(b); }
        public ImageQuery src() { return f("src"); }
    }

    public static class ProductQuery extends Q<ProductQuery> {
        ProductQuery(StringBuilder b) { super(b); f("id"); }
        public ProductQuery title() { return f("title"); }
        public ProductQuery handle() { return f("handle"); }
        public ProductQuery descriptionHtml() { return f("descriptionHtml"); }
        public ProductQuery tags() { return f("tags"); }
        public ProductQuery onlineStoreUrl() { return f("onlineStoreUrl"); }
        public ProductQuery images(Def<Args> a, Def<ConnectionQuery<ImageQuery>> d) {
            return sub("images", args(a), b -> new ConnectionQuery<>(b, ImageQuery::new), d);
        }
        public ProductQuery variants(Def<Args> a, Def<ConnectionQuery<ProductVariantQuery>> d) {
            return sub("variants", args(a), b -> new ConnectionQuery<>(b, ProductVariantQuery::new), d);
        }
        public ProductQuery collections(Def<Args> a, Def<ConnectionQuery<CollectionQuery>> d) {
            return sub("collections", args(a), b -> new ConnectionQuery<>(b, CollectionQuery::new), d);
        }
    }

    public static class ProductVariantQuery extends Q<ProductVariantQuery> {
        ProductVariantQuery(StringBuilder b) { super(b); f("id"); }
        public ProductVariantQuery title() { return f("title"); }
        public ProductVariantQuery price() { return f("price"); }
        public ProductVariantQuery compareAtPrice() { return f("compareAtPrice"); }
        public ProductVariantQuery availableForSale() { return f("availableForSale"); }
        public ProductVariantQuery selectedOptions(Def<SelectedOptionQuery> d) { return sub("selectedOptions", SelectedOptionQuery::new, d); }
    }

    public static class SelectedOptionQuery extends Q<SelectedOptionQuery> {
        SelectedOptionQuery(StringBuilder b) { super(b); }
        public SelectedOptionQuery name() { return f("name"); }
        public SelectedOptionQuery value() { return f("value"); }
    }

    public static class CheckoutQuery extends Q<CheckoutQuery> {
        CheckoutQuery(StringBuilder b) { super(b); f("id"); }
        public CheckoutQuery webUrl() { return f("webUrl"); }
        public CheckoutQuery paymentDue() { return f("paymentDue"); }
        public CheckoutQuery subtotalPrice() { return f("subtotalPrice"); }
        public CheckoutQuery totalPrice() { return f("totalPrice"); }
        public CheckoutQuery totalTax() { return f("totalTax"); }
        public CheckoutQuery currencyCode() { return f("currencyCode"); }
        public CheckoutQuery requiresShipping() { return f("requiresShipping"); }
        public CheckoutQuery shippingLine(Def<ShippingRateQuery> d) { return sub("shippingLine", ShippingRateQuery::new, d); }
        public CheckoutQuery appliedGiftCards(Def<AppliedGiftCardQuery> d) { return sub("appliedGiftCards", AppliedGiftCardQuery::new, d); }
        public CheckoutQuery availableShippingRates(Def<AvailableShippingRatesQuery> d) {
            return sub("availableShippingRates", AvailableShippingRatesQuery::new, d);
        }
        /** The name ShopifyHelper calls; same field as availableShippingRates. */
        public CheckoutQuery fetchAvailableShippingRates(Def<AvailableShippingRatesQuery> d) { return availableShippingRates(d); }
        public CheckoutQuery lineItems(Def<Args> a, Def<ConnectionQuery<CheckoutLineItemQuery>> d) {
            return sub("lineItems", args(a), b -> new ConnectionQuery<>(b, CheckoutLineItemQuery::new), d);
        }
        public CheckoutQuery order(Def<OrderQuery> d) { return sub("order", OrderQuery::new, d); }
    }

    public static class AvailableShippingRatesQuery extends Q<AvailableShippingRatesQuery> {
        AvailableShippingRatesQuery(StringBuilder b) { super(b); }
        public AvailableShippingRatesQuery ready() { return f("ready"); }
        public AvailableShippingRatesQuery shippingRates(Def<ShippingRateQuery> d) { return sub("shippingRates", ShippingRateQuery::new, d); }
    }

    public static class ShippingRateQuery extends Q<ShippingRateQuery> {
        ShippingRateQuery(StringBuilder b) { super(b); }
        public ShippingRateQuery handle() { return f("handle"); }
        public ShippingRateQuery price() { return f("price"); }
        public ShippingRateQuery title() { return f("title"); }
    }

    public static class AppliedGiftCardQuery extends Q<AppliedGiftCardQuery> {
        AppliedGiftCardQuery(StringBuilder b) { super(b); f("id"); }
        public AppliedGiftCardQuery amountUsed() { return f("amountUsed"); }
    }

    public static class CheckoutLineItemQuery extends Q<CheckoutLineItemQuery> {
        CheckoutLineItemQuery(StringBuilder b) { super(b); f("id"); }
        public CheckoutLineItemQuery title() { return f("title"); }
        public CheckoutLineItemQuery quantity() { return f("quantity"); }
        public CheckoutLineItemQuery variant(Def<ProductVariantQuery> d) { return sub("variant", ProductVariantQuery::new, d); }
    }

    public static class OrderQuery extends Q<OrderQuery> {
        OrderQuery(StringBuilder b) { super(b); f("id"); }
        public OrderQuery orderNumber() { return f("orderNumber"); }
        public OrderQuery totalPrice() { return f("totalPrice"); }
        public OrderQuery processedAt() { return f("processedAt"); }
        public OrderQuery statusUrl() { return f("statusUrl"); }
    }

    public static class PaymentQuery extends Q<PaymentQuery> {
        PaymentQuery(StringBuilder b) { super(b); f("id"); }
        public PaymentQuery ready() { return f("ready"); }
        public PaymentQuery errorMessage() { return f("errorMessage"); }
    }

    public static class CustomerQuery extends Q<CustomerQuery> {
        CustomerQuery(StringBuilder b) { super(b); }
        public CustomerQuery id() { return f("id"); }
        public CustomerQuery email() { return f("email"); }
        public CustomerQuery displayName() { return f("displayName"); }
        public CustomerQuery firstName() { return f("firstName"); }
        public CustomerQuery lastName() { return f("lastName"); }
        public CustomerQuery orders(Def<Args> a, Def<ConnectionQuery<OrderQuery>> d) {
            return sub("orders", args(a), b -> new ConnectionQuery<>(b, OrderQuery::new), d);
        }
        public CustomerQuery addresses(Def<Args> a, Def<ConnectionQuery<MailingAddressQuery>> d) {
            return sub("addresses", args(a), b -> new ConnectionQuery<>(b, MailingAddressQuery::new), d);
        }
    }

    public static class MailingAddressQuery extends Q<MailingAddressQuery> {
        MailingAddressQuery(StringBuilder b) { super(b); f("id"); }
        public MailingAddressQuery address1() { return f("address1"); }
        public MailingAddressQuery address2() { return f("address2"); }
        public MailingAddressQuery city() { return f("city"); }
        public MailingAddressQuery company() { return f("company"); }
        public MailingAddressQuery country() { return f("country"); }
        public MailingAddressQuery countryCode() { return f("countryCode"); }
        public MailingAddressQuery firstName() { return f("firstName"); }
        public MailingAddressQuery lastName() { return f("lastName"); }
        public MailingAddressQuery name() { return f("name"); }
        public MailingAddressQuery phone() { return f("phone"); }
        public MailingAddressQuery province() { return f("province"); }
        public MailingAddressQuery provinceCode() { return f("provinceCode"); }
        public MailingAddressQuery zip() { return f("zip"); }
    }

    public static class CustomerAccessTokenQuery extends Q<CustomerAccessTokenQuery> {
        CustomerAccessTokenQuery(StringBuilder b) { super(b); }
        public CustomerAccessTokenQuery accessToken() { return f("accessToken"); }
        public CustomerAccessTokenQuery expiresAt() { return f("expiresAt"); }
    }

    public static class UserErrorQuery extends Q<UserErrorQuery> {
        UserErrorQuery(StringBuilder b) { super(b); }
        public UserErrorQuery field() { return f("field"); }
        public UserErrorQuery message() { return f("message"); }
    }

    /** Selection of any mutation payload. */
    public static class PayloadQuery extends Q<PayloadQuery> {
        /**
         * Every mutation shares this one payload selection, so any of these fields may be asked of
         * any mutation; in the SDK each mutation has a payload query class with only its own
         * fields.
         */
        PayloadQuery(StringBuilder b) { super(b); }
        public PayloadQuery checkout(Def<CheckoutQuery> d) { return sub("checkout", CheckoutQuery::new, d); }
        public PayloadQuery payment(Def<PaymentQuery> d) { return sub("payment", PaymentQuery::new, d); }
        public PayloadQuery customer(Def<CustomerQuery> d) { return sub("customer", CustomerQuery::new, d); }
        public PayloadQuery customerAccessToken(Def<CustomerAccessTokenQuery> d) { return sub("customerAccessToken", CustomerAccessTokenQuery::new, d); }
        public PayloadQuery userErrors(Def<UserErrorQuery> d) { return sub("userErrors", UserErrorQuery::new, d); }
    }

    public static class MutationQuery extends Q<MutationQuery> {
        MutationQuery(StringBuilder b) { super(b); }
        MutationQuery m(String name, Def<PayloadQuery> d, Object... kv) {
            StringBuilder a = new StringBuilder("(");
            for (int i = 0; i < kv.length; i += 2) a.append(i == 0 ? "" : ",").append(kv[i]).append(':').append(lit(kv[i + 1]));
            return sub(name, a.append(')').toString(), PayloadQuery::new, d);
        }
        public MutationQuery checkoutCreate(CheckoutCreateInput input, Def<PayloadQuery> d) { return m("checkoutCreate", d, "input", input); }
        public MutationQuery checkoutDiscountCodeApply(String code, ID checkoutId, Def<PayloadQuery> d) {
            return m("checkoutDiscountCodeApply", d, "discountCode", code, "checkoutId", checkoutId);
        }
        public MutationQuery checkoutGiftCardApply(String code, ID checkoutId, Def<PayloadQuery> d) {
            return m("checkoutGiftCardApply", d, "giftCardCode", code, "checkoutId", checkoutId);
        }
        public MutationQuery checkoutShippingAddressUpdate(MailingAddressInput address, ID checkoutId, Def<PayloadQuery> d) {
            return m("checkoutShippingAddressUpdate", d, "shippingAddress", address, "checkoutId", checkoutId);
        }
        public MutationQuery checkoutShippingLineUpdate(ID checkoutId, String rateHandle, Def<PayloadQuery> d) {
            return m("checkoutShippingLineUpdate", d, "checkoutId", checkoutId, "shippingRateHandle", rateHandle);
        }
        public MutationQuery checkoutEmailUpdate(ID checkoutId, String email, Def<PayloadQuery> d) {
            return m("checkoutEmailUpdate", d, "checkoutId", checkoutId, "email", email);
        }
        public MutationQuery checkoutCompleteWithTokenizedPayment(ID checkoutId, TokenizedPaymentInput payment, Def<PayloadQuery> d) {
            return m("checkoutCompleteWithTokenizedPayment", d, "checkoutId", checkoutId, "payment", payment);
        }
        public MutationQuery customerCreate(CustomerCreateInput input, Def<PayloadQuery> d) { return m("customerCreate", d, "input", input); }
        public MutationQuery customerAccessTokenCreate(CustomerAccessTokenCreateInput input, Def<PayloadQuery> d) {
            return m("customerAccessTokenCreate", d, "input", input);
        }
    }

    // ---- inputs: public fields, written by name (a trailing "Input" dropped); null fields are left out ----

    public static abstract class In implements Serializable {}

    /**
     * Input classes here are bare public fields with no setters; the SDK's input classes keep
     * private fields behind getters and setters.
     */
    public static class CheckoutCreateInput extends In {
        public String email;
        public Input<List<CheckoutLineItemInput>> lineItemsInput;
    }

    public static class CheckoutLineItemInput extends In {
        public Integer quantity;
        public ID variantId;
        public CheckoutLineItemInput(Integer quantity, ID variantId) { this.quantity = quantity; this.variantId = variantId; }
    }

    public static class MailingAddressInput extends In {
        public String address1, address2, city, company, country, firstName, lastName, phone, province, zip;
    }

    public static class TokenizedPaymentInput extends In {
        public BigDecimal amount;
        public String idempotencyKey;
        public MailingAddressInput billingAddress;
        public String type, paymentData, identifier;
        public TokenizedPaymentInput(BigDecimal amount, String idempotencyKey, MailingAddressInput billingAddress, String type, String paymentData) {
            this.amount = amount; this.idempotencyKey = idempotencyKey; this.billingAddress = billingAddress; this.type = type; this.paymentData = paymentData;
        }
        public TokenizedPaymentInput setIdentifier(String v) { identifier = v; return this; }
    }

    public static class CustomerCreateInput extends In {
        public String email, password, firstName, lastName;
        public CustomerCreateInput(String email, String password) { this.email = email; this.password = password; }
        public CustomerCreateInput setFirstName(String v) { firstName = v; return this; }
        public CustomerCreateInput setLastName(String v) { lastName = v; return this; }
    }

    public static class CustomerAccessTokenCreateInput extends In {
        public String email, password;
        public CustomerAccessTokenCreateInput(String email, String password) { this.email = email; this.password = password; }
    }

    // ---- responses ----

    public enum ProductCollectionSortKeys { TITLE, PRICE, BEST_SELLING, CREATED, ID, MANUAL, COLLECTION_DEFAULT, RELEVANCE, UNKNOWN_VALUE }
    public enum CardBrand { VISA, MASTERCARD, DISCOVER, AMERICAN_EXPRESS, DINERS_CLUB, JCB, UNKNOWN_VALUE }
    /**
     * Only these currencies are listed, so any other code in an answer reads as UNKNOWN_VALUE
     * here; the SDK's CurrencyCode lists many more.
     */
    public enum CurrencyCode { USD, EUR, GBP, CAD, AUD, NZD, JPY, CHF, SEK, NOK, DKK, PLN, CZK, MXN, BRL, INR, CNY, HKD, SGD, ZAR, UNKNOWN_VALUE }
    /**
     * Only these countries are listed, so any other code in an answer reads as UNKNOWN_VALUE here;
     * the SDK's CountryCode lists many more.
     */
    public enum CountryCode {
        US, CA, GB, IE, DE, FR, ES, IT, NL, BE, AT, CH, SE, NO, DK, FI, PL, CZ, PT, AU, NZ, JP, MX, BR, IN, CN, HK, SG, ZA, UNKNOWN_VALUE
    }

    public interface Node extends com.shopify.graphql.support.Node {}

    static <T> T read(JsonObject o, Class<T> c) { return c.cast(make(o, c)); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object val(JsonElement j, Type t) {
        if (j == null || j.isJsonNull()) return null;
        if (j.isJsonArray()) {
            Type e = t instanceof ParameterizedType ? ((ParameterizedType) t).getActualTypeArguments()[0] : String.class;
            List<Object> l = new ArrayList<>();
            for (JsonElement x : j.getAsJsonArray()) l.add(val(x, e));
            return l;
        }
        if (j.isJsonObject()) return make(j.getAsJsonObject(), t);
        Class<?> c = t instanceof Class ? (Class<?>) t : String.class;
        String s = j.getAsString();
        if (c == Integer.class) return j.getAsInt();
        if (c == Boolean.class) return j.getAsBoolean();
        if (c == BigDecimal.class) return new BigDecimal(s);
        if (c == DateTime.class) return new DateTime(s);
        if (c == ID.class) return new ID(s);
        if (c.isEnum()) {
            try { return Enum.valueOf((Class) c, s); } catch (IllegalArgumentException e) { return Enum.valueOf((Class) c, "UNKNOWN_VALUE"); }
        }
        return s;
    }

    /** The declared type when it is a class; for Node and generic nodes, the class named by __typename. */
    static Obj make(JsonObject o, Type t) {
        Class<?> c = t instanceof ParameterizedType ? (Class<?>) ((ParameterizedType) t).getRawType() : t instanceof Class ? (Class<?>) t : null;
        if (c == null || c.isInterface()) {
            c = Unknown.class;
            JsonElement n = o.get("__typename");
            if (n != null) {
                try {
                    Class<?> k = Class.forName(Storefront.class.getName() + "$" + n.getAsString());
                    if (Obj.class.isAssignableFrom(k)) c = k;
                } catch (ClassNotFoundException ignored) { }
            }
        }
        try {
            Obj r = (Obj) c.newInstance();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) r.responseData.put(e.getKey(), val(e.getValue(), r.type(e.getKey())));
            return r;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A response object: the values sit in responseData under the field name; a field not queried reads null. */
    public static class Obj extends AbstractResponse<Obj> {
        @Override public boolean unwrapsToObject(String key) { return false; }
        /**
         * Gives the Java class name, so a connection answers Connection and the shared payload
         * answers Payload; the SDK has a class for each GraphQL type and gives that type's name.
         */
        public String getGraphQlTypeName() { return getClass().getSimpleName(); }
        @SuppressWarnings("unchecked") <V> V g(String key) { return (V) get(key); }
        Type type(String key) {
            try {
                return getClass().getMethod("get" + Character.toUpperCase(key.charAt(0)) + key.substring(1)).getGenericReturnType();
            } catch (NoSuchMethodException e) {
                // A key with no getter is stored as a plain string here, where the SDK's response
                // classes throw SchemaViolationError on a field they do not know.
                return String.class;
            }
        }
    }

    public static class Unknown extends Obj implements Node { public ID getId() { return g("id"); } }

    public static class QueryRoot extends Obj {
        public Node getNode() { return g("node"); }
        public List<Node> getNodes() { return g("nodes"); }
        public Shop getShop() { return g("shop"); }
        public Customer getCustomer() { return g("customer"); }
    }

    public static class Mutation extends Obj {
        public CheckoutCreatePayload getCheckoutCreate() { return g("checkoutCreate"); }
        public CheckoutDiscountCodeApplyPayload getCheckoutDiscountCodeApply() { return g("checkoutDiscountCodeApply"); }
        public CheckoutGiftCardApplyPayload getCheckoutGiftCardApply() { return g("checkoutGiftCardApply"); }
        public CheckoutShippingAddressUpdatePayload getCheckoutShippingAddressUpdate() { return g("checkoutShippingAddressUpdate"); }
        public CheckoutShippingLineUpdatePayload getCheckoutShippingLineUpdate() { return g("checkoutShippingLineUpdate"); }
        public CheckoutEmailUpdatePayload getCheckoutEmailUpdate() { return g("checkoutEmailUpdate"); }
        /**
         * These three read into the shared Payload class here; the SDK returns a payload type of
         * its own for each mutation.
         */
        public Payload getCheckoutCompleteWithTokenizedPayment() { return g("checkoutCompleteWithTokenizedPayment"); }
        public Payload getCustomerCreate() { return g("customerCreate"); }
        public Payload getCustomerAccessTokenCreate() { return g("customerAccessTokenCreate"); }
    }

    /** Any mutation payload. */
    public static class Payload extends Obj {
        public Checkout getCheckout() { return g("checkout"); }
        public Payment getPayment() { return g("payment"); }
        public Customer getCustomer() { return g("customer"); }
        public CustomerAccessToken getCustomerAccessToken() { return g("customerAccessToken"); }
        public List<UserError> getUserErrors() { return g("userErrors"); }
    }
    public static class CheckoutCreatePayload extends Payload {}
    public static class CheckoutDiscountCodeApplyPayload extends Payload {}
    public static class CheckoutGiftCardApplyPayload extends Payload {}
    public static class CheckoutShippingAddressUpdatePayload extends Payload {}
    public static class CheckoutShippingLineUpdatePayload extends Payload {}
    public static class CheckoutEmailUpdatePayload extends Payload {}

    public static class UserError extends Obj {
        public List<String> getField() { return g("field"); }
        public String getMessage() { return g("message"); }
    }

    /**
     * One generic connection and edge pair serves every list here; the SDK has such a pair per
     * node type, such as ProductConnection and ProductEdge.
     */
    public static class Connection<N> extends Obj {
        public List<Edge<N>> getEdges() { return g("edges"); }
        public PageInfo getPageInfo() { return g("pageInfo"); }
    }

    public static class Edge<N> extends Obj {
        public String getCursor() { return g("cursor"); }
        public N getNode() { return g("node"); }
    }

    public static class PageInfo extends Obj { public Boolean getHasNextPage() { return g("hasNextPage"); } }

    public static class Shop extends Obj {
        public String getName() { return g("name"); }
        public PaymentSettings getPaymentSettings() { return g("paymentSettings"); }
        public MailingAddress getBillingAddress() { return g("billingAddress"); }
        public Connection<Collection> getCollections() { return g("collections"); }
        public Connection<Product> getProducts() { return g("products"); }
        public Product getProductByHandle() { return g("productByHandle"); }
    }

    public static class PaymentSettings extends Obj {
        public CurrencyCode getCurrencyCode() { return g("currencyCode"); }
        public CountryCode getCountryCode() { return g("countryCode"); }
        public List<CardBrand> getAcceptedCardBrands() { return g("acceptedCardBrands"); }
    }

    public static class Collection extends Obj implements Node {
        public ID getId() { return g("id"); }
        public String getTitle() { return g("title"); }
        public String getHandle() { return g("handle"); }
        public Image getImage() { return g("image"); }
        public Connection<Product> getProducts() { return g("products"); }
    }

    public static class Image extends Obj { public String getSrc() { return g("src"); } }

    public static class Product extends Obj implements Node {
        public ID getId() { return g("id"); }
        public String getTitle() { return g("title"); }
        public String getHandle() { return g("handle"); }
        public String getDescriptionHtml() { return g("descriptionHtml"); }
        public List<String> getTags() { return g("tags"); }
        public String getOnlineStoreUrl() { return g("onlineStoreUrl"); }
        public Connection<Image> getImages() { return g("images"); }
        public Connection<ProductVariant> getVariants() { return g("variants"); }
        public Connection<Collection> getCollections() { return g("collections"); }
    }

    public static class ProductVariant extends Obj implements Node {
        public ID getId() { return g("id"); }
        public String getTitle() { return g("title"); }
        public BigDecimal getPrice() { return g("price"); }
        public BigDecimal getCompareAtPrice() { return g("compareAtPrice"); }
        public Boolean getAvailableForSale() { return g("availableForSale"); }
        public List<SelectedOption> getSelectedOptions() { return g("selectedOptions"); }
    }

    public static class SelectedOption extends Obj {
        public String getName() { return g("name"); }
        public String getValue() { return g("value"); }
    }

    public static class Checkout extends Obj implements Node {
        public ID getId() { return g("id"); }
        public String getWebUrl() { return g("webUrl"); }
        public BigDecimal getPaymentDue() { return g("paymentDue"); }
        public BigDecimal getSubtotalPrice() { return g("subtotalPrice"); }
        public BigDecimal getTotalPrice() { return g("totalPrice"); }
        public BigDecimal getTotalTax() { return g("totalTax"); }
        public CurrencyCode getCurrencyCode() { return g("currencyCode"); }
        public Boolean getRequiresShipping() { return g("requiresShipping"); }
        public ShippingRate getShippingLine() { return g("shippingLine"); }
        public List<AppliedGiftCard> getAppliedGiftCards() { return g("appliedGiftCards"); }
        public AvailableShippingRates getAvailableShippingRates() { return g("availableShippingRates"); }
        public Connection<CheckoutLineItem> getLineItems() { return g("lineItems"); }
        public Order getOrder() { return g("order"); }
    }

    public static class AvailableShippingRates extends Obj {
        public Boolean getReady() { return g("ready"); }
        public List<ShippingRate> getShippingRates() { return g("shippingRates"); }
    }

    public static class ShippingRate extends Obj {
        public String getHandle() { return g("handle"); }
        public BigDecimal getPrice() { return g("price"); }
        public String getTitle() { return g("title"); }
    }

    public static class AppliedGiftCard extends Obj implements Node {
        public ID getId() { return g("id"); }
        public BigDecimal getAmountUsed() { return g("amountUsed"); }
    }

    public static class CheckoutLineItem extends Obj implements Node {
        public ID getId() { return g("id"); }
        public String getTitle() { return g("title"); }
        public Integer getQuantity() { return g("quantity"); }
        public ProductVariant getVariant() { return g("variant"); }
    }

    public static class Order extends Obj implements Node {
        public ID getId() { return g("id"); }
        public Integer getOrderNumber() { return g("orderNumber"); }
        public BigDecimal getTotalPrice() { return g("totalPrice"); }
        public DateTime getProcessedAt() { return g("processedAt"); }
        public String getStatusUrl() { return g("statusUrl"); }
    }

    public static class Payment extends Obj implements Node {
        public ID getId() { return g("id"); }
        public Boolean getReady() { return g("ready"); }
        public String getErrorMessage() { return g("errorMessage"); }
    }

    public static class Customer extends Obj {
        public ID getId() { return g("id"); }
        public String getEmail() { return g("email"); }
        public String getDisplayName() { return g("displayName"); }
        public String getFirstName() { return g("firstName"); }
        public String getLastName() { return g("lastName"); }
        public Connection<Order> getOrders() { return g("orders"); }
        public Connection<MailingAddress> getAddresses() { return g("addresses"); }
    }

    public static class MailingAddress extends Obj implements Node {
        public ID getId() { return g("id"); }
        public String getAddress1() { return g("address1"); }
        public String getAddress2() { return g("address2"); }
        public String getCity() { return g("city"); }
        public String getCompany() { return g("company"); }
        public String getCountry() { return g("country"); }
        public String getCountryCode() { return g("countryCode"); }
        public String getFirstName() { return g("firstName"); }
        public String getLastName() { return g("lastName"); }
        public String getName() { return g("name"); }
        public String getPhone() { return g("phone"); }
        public String getProvince() { return g("province"); }
        public String getProvinceCode() { return g("provinceCode"); }
        public String getZip() { return g("zip"); }
    }

    public static class CustomerAccessToken extends Obj {
        public String getAccessToken() { return g("accessToken"); }
        public DateTime getExpiresAt() { return g("expiresAt"); }
    }
}
