-- Logins of the chat server stand-in: a user logs in with the user id and any session token the
-- stand-in server (stubs/server ChatApi.account) gave them, as its HTTP API accepts every token it
-- gave. The server writes one file per token: DATA/localhost/brivania_tokens/TOKEN.dat = { user = ID }.
local datamanager = require "util.datamanager";
local new_sasl = require "util.sasl".new;
local host = module.host;
local provider = {};

function provider.test_password(username, password)
	if not password:match("^%x+$") then return nil, "Auth failed"; end
	local t = datamanager.load(password, host, "brivania_tokens");
	return (t and t.user == username) or nil, "Auth failed";
end

function provider.user_exists(username)
	return true;
end

function provider.users()
	return function() return nil; end;
end

function provider.set_password()
	return nil, "Not supported";
end

function provider.create_user()
	return nil, "Not supported";
end

function provider.get_sasl_handler()
	return new_sasl(host, {
		plain_test = function(_, username, password)
			return provider.test_password(username, password), true;
		end;
	});
end

module:provides("auth", provider);
